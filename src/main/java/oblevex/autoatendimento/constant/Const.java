// Constantes do app (arquivo ausente do projeto), reescritas a partir dos chamadores.
package oblevex.autoatendimento.constant;

/**
 * Constantes gerais do app.
 */
public final class Const {

    private Const() {
    }

    /**
     * Chave AES-128 (16 bytes) usada por protegeDados/recuperaDadoProtegido na comunicação com o
     * servidor e nos dados guardados. Valor novo: dados protegidos com outra chave não abrem.
     */
    public static final byte[] B_CHAVE_ARR_KEY = {
            -22, 114, -70, 26, -110, 114, -96, 28, 93, 113, -24, 65, -38, 102, -60, 118
    };

    /**
     * Vetor de inicialização (16 bytes) do AES/CBC, usado junto com B_CHAVE_ARR_KEY.
     */
    public static final byte[] B_CHAVE_ARR_IV = {
            37, 58, 20, 91, 8, 127, -98, 9, 32, -8, -84, 67, -118, -112, 108, -119
    };
}
