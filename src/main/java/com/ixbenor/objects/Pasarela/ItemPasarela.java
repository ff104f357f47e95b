package com.ixbenor.objects.Pasarela;

/**
 * The signed request for the card payment gateway, from /ws/encrypt_data: the encoded merchant
 * parameters and their signature, both passed on to the gateway exactly as received.
 */
public class ItemPasarela {

    protected String mstrParams;
    protected String mstrSignature;

    /**
     * Neither value may be trimmed or re-encoded, or the signature would no longer match the
     * parameters.
     */
    public ItemPasarela(String params, String signature) {
        mstrParams = params;
        mstrSignature = signature;
    }

    public String getParams() {
        return mstrParams;
    }

    public String getSignature() {
        return mstrSignature;
    }
}
