/*
 * Exception for the purchase process that carries only a message, which it passes to the
 * SerializableException base.
 */
package modules.AtacPurchaseModule.AttackPurchaseDataManagers;

import exceptions.SerializableException;

public class PurchaseProcessException extends SerializableException {

    public PurchaseProcessException(String message) {
        super(message);
    }
}
