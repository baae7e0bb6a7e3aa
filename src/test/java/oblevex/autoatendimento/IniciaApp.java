package oblevex.autoatendimento;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * O comando de início do README (não roda com os testes): sobe o servidor stand-in e abre o app
 * a partir de FrmSplash até FrmInicio, escrevendo os textos de cada tela e salvando um PNG dela em
 * target/telas/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciaApp {

    @Test
    public void inicia() throws Exception {
        Activity splash = Hospedeiro.iniciaApp();
        mostra(splash);
        Activity inicio = Hospedeiro.proximaTela(splash);
        Hospedeiro.aguardaTarefas(inicio);
        mostra(inicio);
    }

    private static void mostra(Activity tela) throws Exception {
        Hospedeiro.rodaAte(tela, () -> tela.getWindow().getDecorView().getWidth() > 0);
        Dialog dialogo = Hospedeiro.dialogoAberto();
        String sNome = tela.getClass().getSimpleName();
        System.out.println("== " + sNome + " ==\n" + Hospedeiro.textos(tela.getWindow().getDecorView())
                + (dialogo != null ? "[diálogo] " + Hospedeiro.textos(dialogo.getWindow().getDecorView()) : ""));
        Hospedeiro.salvaPng(tela.getWindow().getDecorView(), new File("target/telas/" + sNome + ".png"));
    }
}
