package io.branch.referral;

/**
 * Stand-in for Branch's error object.
 */
public class BranchError {

    final String message;

    public BranchError(String message) {
        this.message = message;
    }
}
