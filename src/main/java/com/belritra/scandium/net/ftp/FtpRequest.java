/*
 * Describes one FTP request, built with Builder and read by the connection and the operation code.
 * Host and port come from parsing the stored host-and-path string as an ftp URL, and a port set on
 * its own takes precedence. The remote and local path helpers split on both slash kinds and rejoin
 * the directory with forward slashes. The local file path can be replaced after construction by
 * createRandomLocalFilePath; the other fields are set only by the builder.
 */
package com.belritra.scandium.net.ftp;

import com.belritra.scandium.net.Request;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class FtpRequest extends Request {

    public enum Type {
        LIST,
        MKDIR,
        STORE,
        RETRIEVE,
        RENAME,
        DELETE
    }

    public enum FileType {
        ASCII,
        BINARY
    }

    private Type requestType;
    private String hostAndPath;
    /**
     * Null when no port was set; getPort then reads the port from hostAndPath.
     */
    private Integer port;
    /**
     * A null username makes the connection skip login.
     */
    private String username;
    private String password;
    private String serverLanguageCode;
    private FileType fileType;
    private String remoteFilePath;
    private String localFilePath;
    private String newFileName;
    private Integer dataTimeout;
    private boolean secure;

    private FtpRequest(Type type, String hostAndPath, Integer port, String username, String password, String serverLanguageCode, FileType fileType,
                       String remoteFilePath, String localFilePath, String newFileName, Integer dataTimeout, boolean secure,
                       Integer maxRetries, Integer retryInterval, String[] retryStatusCodes, String tag) {
        super(maxRetries, retryInterval, retryStatusCodes, tag);
        this.requestType = type;
        this.hostAndPath = hostAndPath;
        this.port = port;
        this.username = username;
        this.password = password;
        this.serverLanguageCode = serverLanguageCode;
        this.fileType = fileType;
        this.remoteFilePath = remoteFilePath;
        this.localFilePath = localFilePath;
        this.newFileName = newFileName;
        this.dataTimeout = dataTimeout;
        // The transfer counter inherited from Request starts at zero.
        this.totalBytesTransferred = 0;
        this.secure = secure;
    }

    public Type getType() {
        return this.requestType;
    }

    /**
     * "example.org:2121/pub" gives "example.org". If the string cannot be parsed, the whole raw
     * string is returned, path included.
     */
    public String getHost() {
        URL url = null;
        try {
            url = new URL("ftp://" + this.hostAndPath);
        } catch (MalformedURLException e) {
            // Just ignore the exception
        }
        return (url != null) ? url.getHost() : hostAndPath;
    }

    /**
     * The port given on its own wins. Otherwise "host:2121/dir" gives 2121. "host/dir", or a
     * string that cannot be parsed, gives -1.
     */
    public int getPort() {
        if (this.port != null) {
            return this.port;
        }
        URL url = null;
        try {
            url = new URL("ftp://" + this.hostAndPath);
        } catch (MalformedURLException e) {
            // Just ignore the exception, the port is not mandatory anyway
        }
        return (url != null) ? url.getPort() : -1;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getServerLanguageCode() {
        return this.serverLanguageCode;
    }

    public FileType getFileType() {
        return this.fileType;
    }

    public String getRemoteFilePath() {
        return this.remoteFilePath;
    }

    public String getRemoteFileName() {
        // The remote path must be set; a null path makes the split throw.
        return this.extractFileName(this.remoteFilePath);
    }

    public String getRemoteFileDirectory() {
        return this.extractDirectory(this.remoteFilePath);
    }

    public String getLocalFilePath() {
        return this.localFilePath;
    }

    public String createRandomLocalFilePath(String folder) {
        // The folder is joined without a separator, so "/data/tmp/" plus a UUID works but
        // "/data/tmp" would fuse with it. This replaces localFilePath, so the local name getters
        // return the UUID afterwards.
        this.localFilePath = folder + UUID.randomUUID().toString();
        return this.localFilePath;
    }

    public String getLocalFileName() {
        return this.extractFileName(this.localFilePath);
    }

    public String getLocalFileDirectory() {
        return this.extractDirectory(this.localFilePath);
    }

    public String getNewFileName() {
        return this.newFileName;
    }

    public Integer getDataTimeout() {
        return this.dataTimeout;
    }

    public boolean isSecure() {
        return this.secure;
    }

    private String extractFileName(String path) {
        // Splits on "/" or "\". "pub\docs/a.txt" gives "a.txt". String.split drops trailing empty
        // parts, so "pub/docs/" gives "docs".
        String[] array = path.split("[/\\\\]");
        return array[array.length-1];
    }

    private String extractDirectory(String path) {
        String[] array = path.split("[/\\\\]");
        String res = "";
        // Joins all parts but the last with "/". "pub\docs/a.txt" gives "pub/docs", "/pub/a.txt"
        // gives "/pub", and a bare name gives "".
        for (int i = 0; i < array.length - 1; i++) {
            res += (i > 0 ? "/" : "") + array[i];
        }
        return res;
    }

    @Override
    public void persistResources(File requestResourcesFolder) {
    }

    @Override
    public void wipeResources(File requestResourcesFolder) {
    }

    @Override
    public String getCurlRepresentation() {
        // Shows only the request type and host-and-path; credentials are left out.
        return "$ ftp -X " + this.requestType + " " + this.hostAndPath;
    }

    /**
     * Builder class to create the FTP request
     */
    public static class Builder {

        private String url;
        private Integer port;
        private String username;
        private String password;
        private String serverLanguageCode;
        private Type requestType;
        private FileType fileType;
        private String remoteFilePath;
        private String localFilePath;
        private String newFileName;
        private Integer dataTimeout;
        private boolean secure;
        private Integer maxRetries;
        private Integer retryInterval;
        private String[] retryStatusCodes;
        private String tag;

        public Builder() {
            // Defaults: a LIST request with ASCII file type, not secure.
            this.requestType = Type.LIST;
            this.fileType = FileType.ASCII;
            this.secure = false;
        }

        public Builder setType(String type) {
            // valueOf needs the exact constant name, so "list" throws IllegalArgumentException.
            this.requestType = Type.valueOf(type);
            return this;
        }

        public Builder setUrl(String url) {
            // The prefix check is case-sensitive; any other prefix is kept as given.
            if (url.startsWith("ftp://")) {
                this.url = url.substring(6);
            } else {
                this.url = url;
            }
            return this;
        }

        public Builder setPort(Integer port) {
            this.port = port;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setServerLanguageCode(String serverLanguageCode) {
            this.serverLanguageCode = serverLanguageCode;
            return this;
        }

        public Builder setFileType(String type) {
            // Takes "ASCII" or "BINARY" exactly; any other text throws IllegalArgumentException.
            this.fileType = FileType.valueOf(type);
            return this;
        }

        public Builder setRemoteFilePath(String remoteFilePath) {
            this.remoteFilePath = remoteFilePath;
            return this;
        }

        public Builder setLocalFilePath(String localFilePath) {
            this.localFilePath = localFilePath;
            return this;
        }

        public Builder setNewFileName(String newFileName) {
            this.newFileName = newFileName;
            return this;
        }

        public Builder setDataTimeout(Integer dataTimeout) {
            this.dataTimeout = dataTimeout;
            return this;
        }

        public Builder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public Builder setMaxRetries(Integer maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setRetryInterval(Integer retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public Builder setRetryStatusCodes(String[] retryStatusCodes) {
            this.retryStatusCodes = retryStatusCodes;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }


        /**
         * Build the FTP request object
         */
        public FtpRequest build() {
            // Fields are passed through unchecked; unset ones stay null, and the retry settings go
            // to the Request superclass.
            return new FtpRequest(this.requestType, this.url, this.port, this.username, this.password,
                    this.serverLanguageCode, this.fileType, this.remoteFilePath, this.localFilePath,
                    this.newFileName, this.dataTimeout, this.secure, this.maxRetries,
                    this.retryInterval, this.retryStatusCodes, this.tag);
        }
    }

}
