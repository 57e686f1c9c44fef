/*
 * Immutable value holding a library's name, its license name and a URL for the license text, as
 * shown and opened by LicenseAdapter.
 */
package de.my.mybrowser;

public class License {
    private final String libraryName;
    private final String licenseName;
    private final String licenseUrl;

    public License(String libraryName, String licenseName, String licenseUrl) {
        this.libraryName = libraryName;
        this.licenseName = licenseName;
        this.licenseUrl = licenseUrl;
    }

    public String getLibraryName() { return libraryName; }
    public String getLicenseName() { return licenseName; }
    public String getLicenseUrl() { return licenseUrl; }
}
