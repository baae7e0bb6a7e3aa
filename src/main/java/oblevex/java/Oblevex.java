// Biblioteca da Oblevex (parte Java pura), ausente do projeto: reescrita a partir dos chamadores do app.
package oblevex.java;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;

/**
 * Funções gerais de apoio, sem dependência do Android.
 */
public final class Oblevex {

    private Oblevex() {
    }

    /**
     * Monta o texto de erro gravado pelos catch: classe, onde ocorreu (método e linha tirados da
     * pilha), classe da exceção e mensagem. Nunca lança exceção.
     */
    public static String localErro(Class<?> classe, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        try {
            String sClasse = classe != null ? classe.getName() : "?";
            sb.append("Classe: ").append(sClasse);

            // Procura na pilha o primeiro ponto dentro da classe (ou de uma classe interna dela);
            // se não houver, usa o topo da pilha.
            StackTraceElement local = null;
            StackTraceElement[] pilha = ex != null ? ex.getStackTrace() : null;
            if (pilha != null && pilha.length > 0) {
                for (StackTraceElement elem : pilha) {
                    String sNome = elem.getClassName();
                    if (sNome.equals(sClasse) || sNome.startsWith(sClasse + "$")) {
                        local = elem;
                        break;
                    }
                }
                if (local == null)
                    local = pilha[0];
            }
            if (local != null) {
                sb.append(" | Local: ").append(local.getClassName()).append('.').append(local.getMethodName())
                  .append(" (linha ").append(local.getLineNumber()).append(')');
                // Se a exceção nasceu em outro ponto, mostra também a origem (topo da pilha).
                if (local != pilha[0]) {
                    sb.append(" | Origem: ").append(pilha[0].getClassName()).append('.').append(pilha[0].getMethodName())
                      .append(" (linha ").append(pilha[0].getLineNumber()).append(')');
                }
            }

            sb.append(" | Exceção: ").append(ex != null ? ex.getClass().getName() : "null");
            sb.append(" | Mensagem: ").append(ex != null ? ex.getMessage() : "");

            // Causa, quando houver, ajuda a achar a origem real do erro.
            Throwable causa = ex != null ? ex.getCause() : null;
            if (causa != null && causa != ex) {
                sb.append(" | Causa: ").append(causa.getClass().getName()).append(": ").append(causa.getMessage());
            }
        } catch (Throwable t) {
            sb.append(" | (falha ao montar o erro: ").append(t).append(')');
        }
        return sb.toString();
    }

    /**
     * Fecha o stream (ou outro Closeable) ignorando null e qualquer erro; pode ser chamado de novo
     * sobre um stream já fechado.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (Throwable ignorado) {
            // Ignorado: fechar é só limpeza.
        }
    }

    /**
     * Junta as partes de um caminho com o separador do sistema, sem duplicar separadores entre
     * elas. Partes nulas ou vazias são ignoradas.
     */
    public static String pathCombine(String... sPartes) {
        StringBuilder sb = new StringBuilder();
        if (sPartes == null)
            return "";
        for (String sParte : sPartes) {
            if (sParte == null || sParte.isEmpty())
                continue;
            if (sb.length() == 0) {
                sb.append(sParte);
                continue;
            }
            boolean bFimSep = sb.charAt(sb.length() - 1) == '/' || sb.charAt(sb.length() - 1) == File.separatorChar;
            boolean bIniSep = sParte.charAt(0) == '/' || sParte.charAt(0) == File.separatorChar;
            if (bFimSep && bIniSep)
                sb.append(sParte.substring(1));
            else if (bFimSep || bIniSep)
                sb.append(sParte);
            else
                sb.append(File.separatorChar).append(sParte);
        }
        return sb.toString();
    }

    /**
     * Divide o texto em cada ocorrência do separador, mantendo partes vazias (inclusive no fim).
     * Ex.: "a?b" dá {"a", "b"}; "a?" dá {"a", ""}. Texto nulo retorna null.
     */
    public static String[] split(String sTexto, char cSeparador) {
        if (sTexto == null)
            return null;
        ArrayList<String> partes = new ArrayList<>();
        int iInicio = 0;
        for (int i = 0; i < sTexto.length(); i++) {
            if (sTexto.charAt(i) == cSeparador) {
                partes.add(sTexto.substring(iInicio, i));
                iInicio = i + 1;
            }
        }
        partes.add(sTexto.substring(iInicio));
        return partes.toArray(new String[0]);
    }
}
