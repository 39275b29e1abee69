package com.xj.miremex.ui;

/**
 * Makes the {@link LicenseLoader} for a kind of licence.
 */
public final class LicenseLoaderFactory {

	private LicenseLoaderFactory() {
	}

	/**
	 * @param licenseType one of the licence kinds of {@link LicenseManager}
	 */
	public static LicenseLoader createLoader(final String licenseType) {
		return new LicenseLoader(licenseType, null);
	}

	/**
	 * @param licenseType one of the licence kinds of {@link LicenseManager}
	 * @param keyName the name of the key the licence is signed for
	 */
	public static LicenseLoader createLoader(final String licenseType, final String keyName) {
		return new LicenseLoader(licenseType, keyName);
	}
}
