/*
 * Describes the configuration a device receives from the backend: customer and user identity,
 * security and authentication settings, a storage service schema, colour customisation and
 * permissions. Gson maps JSON keys onto the fields and nested inner classes through
 * SerializedName. The constructor instead takes the nested parts as JSON strings and parses them,
 * so both paths fill the same structure. Accessors add fallbacks: authentication frequency
 * defaults to PAIRING, missing customisations give an empty object, and a colour set is returned
 * only when every entry is filled.
 */
package com.belritra.scandium.backend.dto;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceConfig implements Serializable {
    /**
     * Permission name that callers can test with hasPermission.
     */
    public static final String PERMISSION_ACCESS_LOCAL_DEVELOPMENT = "access_local_development";

    public enum AuthFrequencyType {
        PAIRING,
        APP_START
    }

    /**
     * Wrapper for the "services" JSON object, which here carries only the storage service.
     */
    public class Services implements Serializable {
        @SerializedName("storage")
        private StorageService storage;

        public StorageService getStorage() {
            return storage;
        }
    }

    /**
     * Security settings. Internal and external authentication share the UserAuthentication shape
     * but are read from different JSON keys.
     */
    public class Security implements Serializable {
        @SerializedName("internal_default_auth")
        private UserAuthentication internalUserAuth;

        @SerializedName("user_authentication")
        private UserAuthentication externalUserAuth;

        /**
         * A primitive, so an absent "disconnect_option" key reads as false.
         */
        @SerializedName("disconnect_option")
        private boolean disconnectOption;

        public boolean hasDisconnectOption() {
            return disconnectOption;
        }

        public UserAuthentication getInternalUserAuth() {
            return internalUserAuth;
        }

        public UserAuthentication getExternalUserAuth() {
            return externalUserAuth;
        }


        /**
         * Authentication settings for one kind of login. The primitive active flag reads false
         * when its key is absent, and the frequency may be null when "frequency" is missing.
         */
        public class UserAuthentication implements Serializable {
            @SerializedName("frequency")
            private AuthFrequency authFrequency;

            @SerializedName("active")
            private boolean active;

            public AuthFrequency getAuthFrequency() {
                return authFrequency;
            }

            public boolean isActive() {
                return active;
            }

            public class AuthFrequency implements Serializable {

                /**
                 * Kept as raw text so that an unrecognised value from the backend does not break
                 * deserialisation; getType converts it to the enum.
                 */
                @SerializedName("type")
                private String type;

                /**
                 * Maps the raw type to the enum without regard to case. Null gives PAIRING, and
                 * "app_start" is upper-cased to "APP_START" and gives APP_START. An unknown value
                 * such as "weekly" makes valueOf throw IllegalArgumentException, which also falls
                 * back to PAIRING. Locale.US keeps upper-casing stable on devices whose default
                 * locale maps letters differently.
                 */
                public AuthFrequencyType getType() {
                    AuthFrequencyType value;

                    try {
                        value = type == null ?
                                AuthFrequencyType.PAIRING :
                                AuthFrequencyType.valueOf(type.toUpperCase(Locale.US));
                    } catch (IllegalArgumentException iae) {
                        value = AuthFrequencyType.PAIRING;
                    }

                    return value;
                }

            }

        }
    }

    @SerializedName("logo")
    private String logo;

    @SerializedName("app_about")
    private String appAbout;

    @SerializedName("customer_id")
    private String customerId;

    @SerializedName("customer_name")
    private String customerName;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("team_name")
    private String teamName;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("group")
    private String group;

    @SerializedName("user_groups")
    private List<String> userGroups;

    @SerializedName("security")
    private Security security;

    @SerializedName("services")
    private Services services;

    @SerializedName("app_customization")
    private AppCustomizations appCustomizations;

    @SerializedName("permissions")
    private List<String> permissions;

    @SerializedName("scanner_key")
    private String scannerKey;

    /**
     * Rebuilds a config from flat strings. userGroups, security, services, appCustomizations and
     * permissions are given as JSON text. A null string leaves the matching field null, while a
     * malformed one makes Gson throw out of the constructor.
     */
    public DeviceConfig(String logo, String appAbout, String customerId, String customerName, String userId,
                        String userGroups,
                        String firstName, String lastName, String teamName,
                        String deviceName, String group,
                        String security, String services, String appCustomizations,
                        String permissions, String scannerKey) {
        this.logo = logo;
        this.appAbout = appAbout;
        this.customerId = customerId;
        this.customerName = customerName;
        this.userId = userId;

        this.firstName = firstName;
        this.lastName = lastName;
        this.teamName = teamName;

        this.deviceName = deviceName;
        this.group = group;

        Gson gson = new Gson();

        // The TypeToken captures List<String> so Gson builds a list of strings rather than an
        // untyped list. The same type serves both userGroups and permissions.
        Type listStringType = new TypeToken<List<String>>(){}.getType();

        if (userGroups != null) {
            this.userGroups = gson.fromJson(userGroups, listStringType);
        }

        if (security != null) {
            this.security = gson.fromJson(security, Security.class);
        }

        if (services != null) {
            this.services = gson.fromJson(services, Services.class);
        }

        if (appCustomizations != null) {
            this.appCustomizations = gson.fromJson(appCustomizations, AppCustomizations.class);
        }

        if (permissions != null) {
            this.permissions = gson.fromJson(permissions, listStringType);
        }

        this.scannerKey = scannerKey;
    }

    public String getLogo() {
        return logo;
    }

    public String getAppAbout() {
        return appAbout;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getUserGroups() {
        return userGroups;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getGroup() {
        return group;
    }

    public String getTeamName() {
        return teamName;
    }

    public Services getServices() {
        return services;
    }

    public Security getSecurity() {
        return security == null ? null : security;
    }

    public AppCustomizations getAppCustomizations() {
        // Never returns null. Missing customisation gives an empty AppCustomizations, whose
        // getColor then returns null.
        return appCustomizations == null ? new AppCustomizations() : appCustomizations;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * False when no permission list was loaded. Otherwise it is an exact, case-sensitive match
     * against entries such as "access_local_development".
     */
    public boolean hasPermission(String permission) {
        return permissions != null ? permissions.contains(permission) : false;
    }

    public String getScannerKey() {
        return scannerKey;
    }

    @Override
    public String toString() {
        // Covers only identity, grouping and scanner key; user names, security, services and
        // permissions are left out of the text.
        return "DeviceConfig{" +
                "logo='" + logo + '\'' +
                ", customerName='" + customerName + '\'' +
                ", teamName='" + teamName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", group='" + group + '\'' +
                ", scannerKey='" + scannerKey + '\'' +
                '}';
    }

    /**
     * Colour set for app customisation, with each entry kept as the text the backend sends.
     * isValid decides whether the set can be used at all.
     */
    public class Color implements Serializable {
        @SerializedName("primary")
        private String primary;

        @SerializedName("primary_dark")
        private String primaryDark;

        @SerializedName("primary_text")
        private String primaryText;

        @SerializedName("header_text")
        private String headerText;

        @SerializedName("accent")
        private String accent;

        @SerializedName("primary_action")
        private String primaryAction;

        @SerializedName("secondary_action")
        private String secondaryAction;

        @SerializedName("primary_action_text")
        private String primaryActionText;

        @SerializedName("secondary_action_text")
        private String secondaryActionText;

        @SerializedName("background")
        private String background;

        public String getPrimary() {
            return primary;
        }

        public String getPrimaryDark() {
            return primaryDark;
        }

        public String getPrimaryText() {
            return primaryText;
        }

        public String getHeaderText() {
            return headerText;
        }

        public String getAccent() {
            return accent;
        }

        public String getPrimaryAction() {
            return primaryAction;
        }

        public String getSecondaryAction() {
            return secondaryAction;
        }

        public String getPrimaryActionText() {
            return primaryActionText;
        }

        public String getSecondaryActionText() {
            return secondaryActionText;
        }

        public String getBackground() {
            return background;
        }

        public Color(String primary, String primaryDark, String primaryText, String headerText,
                     String accent, String primaryAction, String secondaryAction,
                     String primaryActionText, String secondaryActionText, String background) {
            this.primary = primary;
            this.primaryDark = primaryDark;
            this.primaryText = primaryText;
            this.headerText = headerText;
            this.accent = accent;
            this.primaryAction = primaryAction;
            this.secondaryAction = secondaryAction;
            this.primaryActionText = primaryActionText;
            this.secondaryActionText = secondaryActionText;
            this.background = background;
        }

        /**
         * Returns false at the first of the ten entries that is null or empty, so a set missing
         * only "background" is rejected as a whole. It returns true only after all ten have passed
         * the check.
         */
        public boolean isValid() {
            boolean mandatoryPropertiesAreNotEmpty = false;
            for (String s : new String[] {
                primary,
                primaryDark,
                primaryText,
                headerText,
                accent,
                primaryAction,
                secondaryAction,
                primaryActionText,
                secondaryActionText,
                background
            }) {
                if (s == null || s.isEmpty()) {
                    return mandatoryPropertiesAreNotEmpty;
                }
            }
            mandatoryPropertiesAreNotEmpty = true;

            return mandatoryPropertiesAreNotEmpty;
        }
    }

    public class AppCustomizations implements Serializable {
        @SerializedName("color")
        private Color color;

        public Color getColor() {
            // Partial colour sets are dropped, so callers get either a complete Color or null.
            return color != null && color.isValid() ? color : null;
        }
    }

    /**
     * Describes the local storage the device should set up: credentials, the database name, and
     * the object types to store along with their fields, indexes and sync settings.
     */
    public class StorageService implements Serializable {

        @SerializedName("user")
        private String user;

        @SerializedName("password")
        private String password;

        @SerializedName("database")
        private String database;

        @SerializedName("objects")
        private List<StorageObject> objects;

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }

        public String getDatabase() {
            return database;
        }

        public List<StorageObject> getObjects() {
            return objects;
        }

        public class StorageField implements Serializable {
            @SerializedName("name")
            private String name;

            @SerializedName("type")
            private String type;

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }
        }

        public class StorageIndex implements Serializable {
            @SerializedName("name")
            private String name;

            /**
             * Names of the fields that make up this index, in the order the backend lists them.
             */
            @SerializedName("fields")
            private String[] fields;

            public String getName() {
                return name;
            }

            public String[] getFields() {
                return fields;
            }
        }

        public class StorageObjectSync implements Serializable {
            @SerializedName("strategy")
            private String strategy;

            /**
             * Free-form settings whose contents depend on the strategy. Gson fills this map with
             * its default mapping for untyped JSON, where numbers become Double and nested objects
             * become maps.
             */
            @SerializedName("config")
            private Map<String, Object> config;

            public String getStrategy() {
                return strategy;
            }

            public Map<String, Object> getConfig() {
                return config;
            }
        }

        public class StorageObject implements Serializable {
            @SerializedName("name")
            private String name;

            /**
             * Read from the "type_name" key but exposed through getType.
             */
            @SerializedName("type_name")
            private String typeName;

            @SerializedName("sync")
            private StorageObjectSync sync;

            @SerializedName("fields")
            private List<StorageField> fields;

            @SerializedName("indexes")
            private List<StorageIndex> indexes;

            public String getName() {
                return name;
            }

            public String getType() {
                return typeName;
            }

            public StorageObjectSync getSync() {
                return sync;
            }

            public List<StorageField> getFields() {
                return fields;
            }

            public List<StorageIndex> getIndexes() {
                return indexes;
            }
        }
    }
}
