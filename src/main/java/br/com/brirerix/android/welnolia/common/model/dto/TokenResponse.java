package br.com.brirerix.android.welnolia.common.model.dto;

/**
 * Snake_case field names are kept as they stand; renaming changes name-based serialization.
 */
public class TokenResponse {
    public String access_token;
    public String token_type;
    public String error;
}
