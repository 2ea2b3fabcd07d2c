package com.drarevel.tecnostar.model.ChargeCards;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a card purchase (PayInvoice): the first card at the top level, with the keys of every
 * card, and the others in "CardCollection".
 */
public class PayCards extends CardCollection {

    @SerializedName("CardCollection")
    private List<CardCollection> cardCollection;

    public List<CardCollection> getCardCollection() {
        return cardCollection;
    }
}
