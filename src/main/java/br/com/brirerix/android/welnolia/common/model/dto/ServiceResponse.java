package br.com.brirerix.android.welnolia.common.model.dto;

/**
 * Resposta dos serviços: o código de ExceptionEnum e o dado retornado.
 */
public class ServiceResponse<T> {
    private int exceptionTypeEnum;
    private T data;

    public int getExceptionTypeEnum() {
        return exceptionTypeEnum;
    }

    public T getData() {
        return data;
    }
}
