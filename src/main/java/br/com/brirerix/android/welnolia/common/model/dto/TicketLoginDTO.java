package br.com.brirerix.android.welnolia.common.model.dto;

/**
 * Snake_case field names are kept as they stand; renaming changes name-based serialization.
 */
public class TicketLoginDTO
{
    public String installation_id;
    public String application_id;
    public String ticket;
}
