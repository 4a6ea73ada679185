/*
 * Carries an error code plus optional detail text and turns them into either a readable message or
 * a debug payload. Message text comes from a static table filled once in the static block, keyed
 * by ErrorCode, and may contain a %s slot that is filled with additionalInfo. A per-instance
 * legacy message, when set, replaces the table text entirely. A process-wide log level, shared by
 * every instance, decides whether getPayload returns the message string or a code-and-detail
 * object; the Gson annotations name the JSON keys used when these objects are serialized.
 */
package com.belritra.error;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ErrorInfo {

    /**
     * Each constant carries an int that ErrorPayload writes as "code"; the type field itself is
     * serialized by Gson under its constant name.
     */
    public enum ErrorCode {
        UNKNOWN(0),
        NO_NETWORK(1),
        CAMERA_NO_PERMISSION(1000),
        CAMERA_OPEN_FAILED(1001),
        CAMERA_START_FAILED(1002),
        CAMERA_CANCELED(1003),
        CAMERA_NOT_AVAILABLE(1004),
        CAMERA_SAVE_FAILED(1005),
        SIGNATURE_CANCELED(1100),
        SIGNATURE_ALREADY_VISIBLE(1101),
        SIGNATURE_SAVE_FAILED(1102),
        DB_NOT_STARTED(1200),
        DB_QUERY_CORRUPT(1201),
        DB_SAVE_FAILED_MISMATCH(1202),
        DB_SAVE_FAILED(1203),
        DB_DOCUMENT_NOT_FOUND(1204),
        DB_FILE_NOT_FOUND(1205),
        DB_QUERY_EXECUTION_FAILED(1206),
        DB_INTERNAL_INCONSISTENCY(1207),
        FS_WRITE_FAILED(1300),
        GEOLOCATION_NO_PERMISSION(1400),
        GEOLOCATION_DISABLED(1401),
        GEOLOCATION_TIME_OUT(1402),
        HTTP_METHOD_NOT_SUPPORTED(1500),
        HTTP_FILE_MISSING(1501),
        HTTP_UNABLE_TO_RESOLVE_HOST(1502),
        HTTP_INVALID_URL(1503),
        HTTP_CONNECTION_INTERRUPTED(1504),
        HTTP_UNREACHABLE(1505),
        HTTP_TIMEOUT(1506),
        HTTP_SSL_FAILURE(1507),
        DEFERRED_NOT_STARTED(1600),
        DEFERRED_QUERY_INVALID(1601),
        DEFERRED_UNEXPECTED_STATUS_CODE(1602),
        MAP_NOT_INITIALIZED(1700),
        MAP_COORDINATES_INVALID(1701),
        MAP_MARKER_NOT_FOUND(1702),
        MAP_MARKER_COLOR_INVALID(1703),
        MAP_MARKER_ICON_INVALID(1704),
        MAP_ZOOM_INVALID(1705),
        MAP_UNRECOGNIZED_TYPE(1706),
        MAP_GOOGLE_MAPS_NOT_INSTALLED(1707),
        FTP_LOGIN_FAILED(1800),
        FTP_NO_LOCAL_PATH(1801),
        FTP_NO_REMOTE_PATH(1802),
        FTP_LIST_FILES_FAILED(1803),
        FTP_DELETE_FAILED(1804),
        FTP_MKDIR_FAILED(1805),
        FTP_RENAME_FAILED(1806),
        FTP_CD_FAILED(1807),
        FTP_NO_NEW_NAME(1808),
        FTP_RETRIEVE_FAILED(1809),
        FTP_STORE_FAILED(1810),
        FTP_CONNECTION_INTERRUPTED(1811),
        WEBSITE_LOAD_FAILED(1901),
        NETWORKINFO_NOT_AVAILABLE(2000),
        GEOCODER_FAILED(2100),
        UNABLE_TO_OPEN(2200),
        ANNOTATION_CANCELED(2400),
        ANNOTATION_ALREADY_VISIBLE(2401),
        ANNOTATION_SAVE_FAILED(2402),
        ANNOTATION_FILE_MISSING(2403);

        private int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    @SerializedName("additionalInfo")
    private String additionalInfo = null;

    /**
     * Serialized as "legacyErrorOverwrite"; when non-null, getMessage returns it verbatim and
     * skips the table and formatting.
     */
    @SerializedName("legacyErrorOverwrite")
    private String legacyMessage = null;

    @SerializedName("type")
    private final ErrorCode type;

    /**
     * Shared by all instances and starting at 1; values of 2 or more switch getPayload to the
     * debug object.
     */
    private static int logLevel = 1;

    /**
     * Filled by the static block and only read afterwards; getMessage dereferences the looked-up
     * text when additionalInfo is set, so each ErrorCode used that way needs an entry.
     */
    private static final Map<ErrorCode, String> messages = new HashMap();

    public ErrorInfo(ErrorCode type, String additionalInfo, String legacyOverwrite) {
        this.type = type;
        this.additionalInfo = additionalInfo;
        this.legacyMessage = legacyOverwrite;
    }

    public static void setLogLevel(int logLevel) {
        ErrorInfo.logLevel = logLevel;
    }

    public static boolean isDebugLogging() {
        return logLevel >= 2;
    }

    public ErrorInfo(ErrorCode type) {
        this(type, null);
    }

    public ErrorInfo(ErrorCode type, String additionalInfo) {
        this(type, additionalInfo, null);
    }

    /**
     * When useMessageAsDefault is true, message becomes both the detail and the override, so
     * getMessage returns it as given; when false it is detail only.
     */
    public ErrorInfo(ErrorCode type, String message, boolean useMessageAsDefault) {
        this(type, message, useMessageAsDefault ? message : null);
    }

    public ErrorCode getType() {
        return this.type;
    }

    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    /**
     * At log level 2 or above returns an ErrorPayload with the numeric code and raw detail;
     * otherwise returns the text from getMessage. E.g. DEFERRED_QUERY_INVALID with detail "x"
     * gives {code 1601, additionalInfo "x"} in debug and "Invalid query: x" otherwise.
     */
    public Object getPayload() {
        if(isDebugLogging()) {
            return new ErrorPayload(type, additionalInfo);
        } else {
            return this.getMessage();
        }
    }

    /**
     * Debug form of an error, exposing the numeric code instead of the enum name.
     */
    private class ErrorPayload {
        @SerializedName("code")
        private final int code;

        @SerializedName("additionalInfo")
        private final String additionalInfo;

        protected ErrorPayload(ErrorCode errorCode, String additionalInfo) {
            this.code = errorCode.getValue();
            this.additionalInfo = additionalInfo;
        }
    }


    /**
     * The override wins first. The table text is formatted only when detail is present and the
     * text holds %s, using Locale.US so output does not depend on the device locale; e.g.
     * HTTP_FILE_MISSING with "a.jpg" gives "File 'a.jpg' doesn't exist in the phone local
     * storage". Without detail a %s stays literal, and detail for text without %s appears only in
     * the debug payload.
     */
    public String getMessage() {
        if(this.legacyMessage != null) {
            return this.legacyMessage;
        }

        String message = messages.get(type);
        if(additionalInfo != null && message.contains("%s")) {
            message = String.format(Locale.US, message, additionalInfo);
        }

        return message;
    }


    static {
        // Several codes share the same text, such as "Canceled"; only HTTP_FILE_MISSING and
        // DEFERRED_QUERY_INVALID contain a %s slot that getMessage fills.
        messages.put(ErrorCode.UNKNOWN, "Unknown error");
        messages.put(ErrorCode.NO_NETWORK, "No network available");
        messages.put(ErrorCode.CAMERA_NO_PERMISSION, "No permission");
        messages.put(ErrorCode.CAMERA_OPEN_FAILED, "Camera could not be opened.");
        messages.put(ErrorCode.CAMERA_START_FAILED, "Camera preview could not be started.");
        messages.put(ErrorCode.CAMERA_CANCELED, "Canceled");
        messages.put(ErrorCode.CAMERA_NOT_AVAILABLE, "Device doesn't have camera available");
        messages.put(ErrorCode.CAMERA_SAVE_FAILED, "Couldn't save picture");
        messages.put(ErrorCode.SIGNATURE_CANCELED, "Canceled");
        messages.put(ErrorCode.SIGNATURE_ALREADY_VISIBLE, "Signature entry is already visible.");
        messages.put(ErrorCode.SIGNATURE_SAVE_FAILED, "Saving the signature failed.");
        messages.put(ErrorCode.DB_NOT_STARTED, "Database isn't started");
        messages.put(ErrorCode.DB_QUERY_CORRUPT, "Query is corrupted");
        messages.put(ErrorCode.DB_SAVE_FAILED_MISMATCH, "Couldn't insert document. Type mismatch.");
        messages.put(ErrorCode.DB_SAVE_FAILED, "Couldn't insert document.");
        messages.put(ErrorCode.DB_DOCUMENT_NOT_FOUND, "Document not found.");
        messages.put(ErrorCode.DB_FILE_NOT_FOUND, "File not found.");
        messages.put(ErrorCode.DB_QUERY_EXECUTION_FAILED, "Query failed to execute.");
        messages.put(ErrorCode.DB_INTERNAL_INCONSISTENCY, "Database has internal inconsistencies.");
        messages.put(ErrorCode.FS_WRITE_FAILED, "");
        messages.put(ErrorCode.GEOLOCATION_NO_PERMISSION, "No permission");
        messages.put(ErrorCode.GEOLOCATION_DISABLED, "Location turned off");
        messages.put(ErrorCode.GEOLOCATION_TIME_OUT, "Timeout");
        messages.put(ErrorCode.HTTP_METHOD_NOT_SUPPORTED, "method is not supported, should be one of (GET, POST, PUT)");
        messages.put(ErrorCode.HTTP_FILE_MISSING, "File \'%s\' doesn\'t exist in the phone local storage");
        messages.put(ErrorCode.HTTP_UNABLE_TO_RESOLVE_HOST, "");
        messages.put(ErrorCode.HTTP_INVALID_URL, "URL is not valid.");
        messages.put(ErrorCode.HTTP_CONNECTION_INTERRUPTED, "The connection was interrupted.");
        messages.put(ErrorCode.HTTP_UNREACHABLE, "Unreachable server");
        messages.put(ErrorCode.HTTP_TIMEOUT, "Request timed out");
        messages.put(ErrorCode.HTTP_SSL_FAILURE, "An SSL failure occurred");
        messages.put(ErrorCode.DEFERRED_NOT_STARTED, "Database isn\'t started");
        messages.put(ErrorCode.DEFERRED_QUERY_INVALID, "Invalid query: %s");
        messages.put(ErrorCode.DEFERRED_UNEXPECTED_STATUS_CODE, "Response with unexpected status code.");
        messages.put(ErrorCode.MAP_NOT_INITIALIZED, "Map is not initialized");
        messages.put(ErrorCode.MAP_COORDINATES_INVALID, "Invalid coordinates");
        messages.put(ErrorCode.MAP_MARKER_NOT_FOUND, "Marker is not added to the map");
        messages.put(ErrorCode.MAP_MARKER_COLOR_INVALID, "Invalid color");
        messages.put(ErrorCode.MAP_MARKER_ICON_INVALID, "Invalid icon");
        messages.put(ErrorCode.MAP_ZOOM_INVALID, "Invalid zoom value");
        messages.put(ErrorCode.MAP_UNRECOGNIZED_TYPE, "Map type can\'t be recognized.");
        messages.put(ErrorCode.MAP_GOOGLE_MAPS_NOT_INSTALLED, "Google Maps is not installed.");
        messages.put(ErrorCode.FTP_LOGIN_FAILED, "");
        messages.put(ErrorCode.FTP_NO_LOCAL_PATH, "No localFilePath specified.");
        messages.put(ErrorCode.FTP_NO_REMOTE_PATH, "No remoteFilePath specified.");
        messages.put(ErrorCode.FTP_LIST_FILES_FAILED, "Failed to list the files in the specified directory");
        messages.put(ErrorCode.FTP_DELETE_FAILED, "Failed to delete file");
        messages.put(ErrorCode.FTP_MKDIR_FAILED, "Failed to make a directory");
        messages.put(ErrorCode.FTP_RENAME_FAILED, "Failed to rename");
        messages.put(ErrorCode.FTP_CD_FAILED, "Failed to change to the given directory");
        messages.put(ErrorCode.FTP_NO_NEW_NAME, "No new name specified.");
        messages.put(ErrorCode.FTP_RETRIEVE_FAILED, "Failed to retrieve file.");
        messages.put(ErrorCode.FTP_STORE_FAILED, "Failed to upload");
        messages.put(ErrorCode.FTP_CONNECTION_INTERRUPTED, "The connection was interrupted.");
        messages.put(ErrorCode.WEBSITE_LOAD_FAILED, "Failed to load website.");
        messages.put(ErrorCode.NETWORKINFO_NOT_AVAILABLE, "");
        messages.put(ErrorCode.GEOCODER_FAILED, "");
        messages.put(ErrorCode.UNABLE_TO_OPEN, "Unable to open URI.");
        messages.put(ErrorCode.ANNOTATION_CANCELED, "Canceled");
        messages.put(ErrorCode.ANNOTATION_ALREADY_VISIBLE, "Annotation entry is already visible.");
        messages.put(ErrorCode.ANNOTATION_SAVE_FAILED, "Saving the annotation failed.");
        messages.put(ErrorCode.ANNOTATION_FILE_MISSING, "Image to be annotated does not exist.");
    }
}
