// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform, not served): the
// consent form service. It answers as in a region where no consent is required: a consent info update succeeds with
// status NOT_REQUIRED and ads may be requested; no consent form is needed and no privacy options form exists.
package com.google.android.ump;

public class FormError {
    public static final class ErrorCode {
        public static final int INTERNAL_ERROR = 1;
        public static final int INTERNET_ERROR = 2;
        public static final int INVALID_OPERATION = 3;
        public static final int TIME_OUT = 4;

        private ErrorCode() {
        }
    }

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() { return errorCode; }

    public String getMessage() { return message; }

    static FormError privacyOptionsNotRequired() {
        return new FormError(ErrorCode.INVALID_OPERATION, "Privacy options form is not required");
    }
}
