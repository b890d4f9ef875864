/*
 * Holds the outcome of one request: a success flag plus a title and message for showing a failure.
 * Callers read it through the three getters.
 */
package com.starmicronics.cloudservices;

class ApiResult {
    private boolean success = false;
    private String title = null;
    private String message = null;

    private ApiResult() {
    }

    ApiResult(final boolean success, final String title, final String message) {
        this.success = success;
        this.title = title;
        this.message = message;

        // A failed result must carry both a title and a message, because callers show them in a
        // message dialog; a successful one may leave both null.
        if (!success && ((title == null) || (message == null))) {
            throw (new IllegalArgumentException());
        }
    }

    boolean isSuccess() {
        return this.success;
    }

    String getTitle() {
        return this.title;
    }

    String getMessage() {
        return this.message;
    }
}
