package com.drarevel.tecnostar.model.subscription;

/**
 * Service-provider reply; frg_Add_subscription only declares a field of it.
 */
public class Subscription {
}
