// Stand-in for the transaction service's class of this name, written from its callers here.
// It always refuses: no key, file, property, setting or date makes it pass.
package com.atomikos.licensing;

public class LicenseManager {

    public static void verifyLicense() {
        throw new RuntimeException("No valid licence found");
    }
}
