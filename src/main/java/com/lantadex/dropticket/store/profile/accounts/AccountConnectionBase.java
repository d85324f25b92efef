/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.lantadex.dropticket.store.profile.accounts;

public abstract class AccountConnectionBase {
}
