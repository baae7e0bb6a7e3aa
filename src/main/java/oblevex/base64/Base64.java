// Biblioteca Base64 da Oblevex, ausente do projeto: reescrita a partir dos chamadores do app.
package oblevex.base64;

/**
 * Base64 padrão (RFC 2045), delegando ao android.util.Base64 (disponível em qualquer versão).
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Decodifica o texto Base64; quebras de linha e espaços são ignorados. Texto nulo retorna null.
     * Texto inválido lança IllegalArgumentException.
     */
    public static byte[] decode(String sTexto) {
        if (sTexto == null)
            return null;
        return android.util.Base64.decode(sTexto, android.util.Base64.DEFAULT);
    }
}
