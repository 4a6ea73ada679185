/*
 * Carries the settings for an input dialog, read from JSON through Gson's SerializedName keys or
 * built by the constructor: a title, body text, two button labels and a list of input fields, each
 * described by a nested DialogInput with name, placeholder, required flag and type.
 */
package com.belritra.scandium.ui.dialog;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDialogOptions {

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("positiveButtonLabel")
    private String positiveButtonLabel;

    @SerializedName("negativeButtonLabel")
    private String negativeButtonLabel;

    /**
     * Null when the JSON has no inputs key, so callers of getInputs must allow for null.
     */
    @SerializedName("inputs")
    private List<DialogInput> inputs;

    public UserDialogOptions(String title, String text, String positiveButtonLabel, String negativeButtonLabel, List<DialogInput> inputs) {
        this.title = title;
        this.text = text;
        this.positiveButtonLabel = positiveButtonLabel;
        this.negativeButtonLabel = negativeButtonLabel;
        this.inputs = inputs;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPositiveButtonLabel() {
        return positiveButtonLabel;
    }

    public String getNegativeButtonLabel() {
        return negativeButtonLabel;
    }

    public List<DialogInput> getInputs() {
        return inputs;
    }

    /**
     * Non-static, so each instance is tied to an enclosing UserDialogOptions.
     */
    public class DialogInput {

        @SerializedName("name")
        private String name;

        @SerializedName("placeholder")
        private String placeholder;

        /**
         * Ends up false whether or not this initializer runs, since false is also the boolean
         * default.
         */
        @SerializedName("required")
        private boolean required = false;

        @SerializedName("type")
        private String type;

        public String getName() {
            return name;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public boolean isRequired() {
            return required;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            // Leaves out type.
            return "Input{" +
                    "name='" + name + '\'' +
                    ", placeholder='" + placeholder + '\'' +
                    ", required=" + required +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Lists fields in reverse of declaration order; inputs prints through List.toString, which
        // uses each DialogInput's toString.
        return "UserDialogOptions{" +
                "inputs=" + inputs +
                ", negativeButtonLabel='" + negativeButtonLabel + '\'' +
                ", positiveButtonLabel='" + positiveButtonLabel + '\'' +
                ", text='" + text + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
