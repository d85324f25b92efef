/*
 * Empty abstract type with no members or behaviour of its own.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

public abstract class ShopItemSupport {
}
