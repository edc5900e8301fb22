package com.dorterel.otto.models;

import com.google.gson.annotations.Expose;
import java.util.List;

/**
 * Check-address reply: valid is "1" when the address was found, possibles holds the candidates.
 */
public class CheckAddressDatumModel {

    @Expose
    private String valid;
    @Expose
    private List<Possibles> possibles;

    public String getValid() {
        return valid;
    }

    public List<Possibles> getPossibles() {
        return possibles;
    }
}
