package com.xj.miremex.ui;

import java.util.Collections;
import java.util.Set;

/**
 * One of the issuer's tables of the hardware that hardware-locked licences are issued for, each
 * entry a hardware hash as {@link LicenseManager} formats it. The issuer's tables are not part of
 * this repository, so this one is empty and no hardware is found in it.
 */
public final class LookupTables {

	public static final Set<String> names = Collections.emptySet();

	private LookupTables() {
	}
}
