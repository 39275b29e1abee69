package com.miremex.ui;

/**
 * One build offered by the update site: for which operating system (token) and edition (status
 * code, the product type of the edition), which version (details) and where to download it (path).
 */
public class ServerResponse {

    private String token;
    private int statusCode;
    private SimulationDetails details;
    private String path;

    /**
     * @return the operating system of the build, such as "linux64" or "win64"
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the product type of the build's edition, or 0 when the edition is not known
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * @return the version of the build
     */
    public SimulationDetails getDetails() {
        return details;
    }

    public void setDetails(SimulationDetails details) {
        this.details = details;
    }

    /**
     * @return the download address of the build, or null when none is given
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
