// Biblioteca da Oblevex (parte Java pura), ausente do projeto: reescrita a partir dos chamadores do app.
package oblevex.java;

import java.io.Closeable;
import java.io.File;
import java.util.regex.Pattern;

/**
 * Funções gerais de apoio, sem dependência do Android.
 */
public final class Oblevex {

    private Oblevex() {
    }

    /**
     * Monta o texto de erro gravado pelos catch: classe, onde ocorreu (o primeiro ponto da pilha
     * dentro da classe, ou o topo da pilha), classe da exceção e mensagem.
     */
    public static String localErro(Class<?> classe, Throwable ex) {
        StackTraceElement local = ex.getStackTrace().length > 0 ? ex.getStackTrace()[0] : null;
        for (StackTraceElement elem : ex.getStackTrace()) {
            if (elem.getClassName().startsWith(classe.getName())) {
                local = elem;
                break;
            }
        }
        return "Classe: " + classe.getName()
                + " | Local: " + (local != null ? local.getMethodName() + " (linha " + local.getLineNumber() + ")" : "?")
                + " | Exceção: " + ex.getClass().getName()
                + " | Mensagem: " + ex.getMessage();
    }

    /**
     * Fecha o stream ignorando null e qualquer erro.
     */
    public static void closeStream(Closeable stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (Exception ignorado) {
            // Fechar é só limpeza.
        }
    }

    /**
     * Junta as partes de um caminho com o separador do sistema.
     */
    public static String pathCombine(String sPasta, String sNome) {
        return new File(sPasta, sNome).getPath();
    }

    /**
     * Divide o texto em cada ocorrência do separador, mantendo partes vazias.
     */
    public static String[] split(String sTexto, char cSeparador) {
        return sTexto.split(Pattern.quote(String.valueOf(cSeparador)), -1);
    }
}
