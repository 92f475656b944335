/*
 * A checked exception that carries a BillingResult. The constructors that take a response code and
 * message build that result. The exception's message comes from the result, optionally with a
 * cause, and getResult returns the result.
 */
package com.ralmerex.imagerecovery.utils.purchase;

public class IabException extends Exception {
    BillingResult result;

    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /**
     * Returns the result (error) that this exception signals.
     */
    public BillingResult getResult() {
        return result;
    }
}
