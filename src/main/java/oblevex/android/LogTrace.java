// Biblioteca Android da Oblevex, ausente do projeto: reescrita a partir dos chamadores do app.
package oblevex.android;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Grava linhas de log em arquivo texto.
 */
public final class LogTrace {

    private static final Object TRAVA = new Object();

    private LogTrace() {
    }

    /**
     * Acrescenta ao arquivo sArquivo, dentro de sPasta (criada se preciso), uma linha com data/hora
     * e o texto. Nunca lança exceção: se não conseguir gravar, manda o texto ao logcat.
     */
    public static void escreve(String sTexto, String sPasta, String sArquivo) {
        String sLinha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " - " + sTexto + System.getProperty("line.separator", "\n");
        try {
            File pasta = new File(sPasta);
            //noinspection ResultOfMethodCallIgnored
            pasta.mkdirs();
            synchronized (TRAVA) {
                Writer w = new OutputStreamWriter(new FileOutputStream(new File(pasta, sArquivo), true), StandardCharsets.UTF_8);
                try {
                    w.write(sLinha);
                    w.flush();
                } finally {
                    w.close();
                }
            }
        } catch (Throwable t) {
            try {
                Log.e("LogTrace", sLinha, t);
            } catch (Throwable ignorado) {
                // Sem onde registrar: ignora.
            }
        }
    }
}
