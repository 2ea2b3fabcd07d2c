package com.drarevel.tecnostar.model;

/**
 * Sub-agent entry; CreditTransfer only declares a list of it.
 */
public class agents {
}
