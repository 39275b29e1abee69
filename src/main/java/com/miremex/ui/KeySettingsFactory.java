/*
 * Builds VerifiedSettings objects that pair a per-user preferences store with a bundled resource
 * stream and an algorithm provider. createResourceSource wraps a name into a ResourceSource whose
 * stream opens a file resolved inside the plug-in bundle. createSettingsStore combines that source
 * and provider into ProductSettings. createVerifiedSettings also returns a subclass whose lazily
 * built SignatureVerifier uses Signature.getInstance with the given algorithm and is discarded
 * whenever the product settings are replaced.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * Factory for {@link VerifiedSettings}
 * 
 */
class KeySettingsFactory {

    private static final ResourceSource createResourceSource(final String name) {
        return new ResourceSource() {

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getKeyPassword() {
                // No key password is supplied by this source.
                return null;
            }

            @Override
            public String getFileName() {
                return new PackedString(new long[] { -7361411027569240991L, -303333302491694532L, -39529785457999895L }).toString();
            }

            @Override
            public InputStream openStream() {
                try {
                    // find locates the path inside the bundle, and resolve turns it into a URL
                    // whose path can be opened as a plain file.
                    URL url = FileLocator.resolve(FileLocator.find(MireMexUIPlugin.getDefault().getBundle(), new Path(
                            new PackedString(new long[] { 295822787458881446L, -6466129693689575048L }).toString() + File.separator + new PackedString(new long[] { -3568748643870612198L, -1460941276915679855L, 7368437534487067343L, 3657580798125694305L }).toString()), null));

                    File file = new File(url.getPath());
                    return new FileInputStream(file);
                } catch (Throwable e) {
                    // Any failure, checked or not, escapes unwrapped, so openStream need not
                    // declare checked exceptions.
                    throw sneakyRethrow(e);
                }
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyRethrow(Throwable c) throws T {
                // T is erased, so the cast performs no check and c is thrown as is; the return
                // type lets callers write throw sneakyRethrow(e).
                throw (T) c; // rely on vacuous cast
            }
        };
    }

    static final VerifiedSettings createSettings(final String name) {
        ProductSettings settings = createSettingsStore(createResourceSource(name), new AlgorithmProvider() {

            @Override
            public String getAlgorithmName() {
                // This provider's name is reused by both factory methods; createVerifiedSettings'
                // verifier uses its algorithm argument instead.
                return new PackedString(new long[] { -6573663597164929998L, 4810279154202262367L }).toString();
            }

        });
        return new VerifiedSettings(settings);
    }
    
    static final VerifiedSettings createVerifiedSettings(final String name, final String algorithm) {
        final ProductSettings settings = createSettingsStore(createResourceSource(name), new AlgorithmProvider() {

            @Override
            public String getAlgorithmName() {
                return new PackedString(new long[] { -6573663597164929998L, 4810279154202262367L }).toString();
            }

        });
        return new VerifiedSettings(settings) {
            
            private SignatureVerifier verifier;
            
            @Override
            public synchronized void setProductSettings(ProductSettings productSettings) {
                super.setProductSettings(productSettings);
                // Dropping the cached verifier makes the next getSignatureVerifier call build a
                // new one.
                verifier = null;
            }

            @Override
            protected synchronized SignatureVerifier getSignatureVerifier() {
                // Both methods are synchronized on the same instance, so lazy creation and reset
                // cannot interleave.
                if (this.verifier == null) {
                    this.verifier = new SignatureVerifier(settings.getResourceSource()) {
                        @Override
                        protected Signature createSignature() {
                            try {
                                return Signature.getInstance(algorithm);
                            } catch (NoSuchAlgorithmException e) {
                                // An unknown algorithm name surfaces as an AssertionError the
                                // first time a signature is created, not when the settings are
                                // built.
                                throw new AssertionError(e);
                            }
                        }
                    };
                }
                return this.verifier;
            }
                
        };
    }

    private static final ProductSettings createSettingsStore(
            final ResourceSource resourceSource,
            final AlgorithmProvider algorithmProvider) {

        return new ProductSettings() {

            @Override
            public AlgorithmProvider getAlgorithmProvider() {
                return algorithmProvider;
            }

            @Override
            public ResourceSource getResourceSource() {
                return resourceSource;
            }

            @Override
            public Preferences getPreferences() {
                // Settings are stored in the per-user preference node of MireMexApplication's
                // package, so they are shared with any other code using that node.
                return Preferences.userNodeForPackage(MireMexApplication.class);
            }

            @Override
            public String getProductName() {
                // $NON-NLS-1$
                return "MireMex";
            }
        };
    }
}
