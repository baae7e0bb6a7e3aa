/*
 * Robolectric tests of app start-up that go from the splash screen to FrmInicio and let Hospedeiro
 * finish pending work before asserting; the TesteComServidor hook restores server data after each
 * test.
 */
package oblevex.autoatendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.telas.FrmInicio;

/** A abertura do app: FrmSplash, as permissões, as pastas e FrmInicio conferindo a versão. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest extends TesteComServidor {


    @Test
    public void aberturaChegaAoInicioComVersaoAceita() throws Exception {
        Activity inicio = Hospedeiro.proximaTela(Hospedeiro.iniciaApp());
        assertTrue(inicio instanceof FrmInicio);
        Hospedeiro.aguardaTarefas(inicio);
        assertNull(Hospedeiro.dialogoAberto());
        // Once start-up work ends, the images folder under the app path must exist.
        assertTrue(new java.io.File(oblevex.autoatendimento.util.Apoio.getPathApp(inicio), "images").isDirectory());
    }

    @Test
    public void versaoAbaixoDaMinimaPedeAtualizacao() throws Exception {
        // Raising versaoMinima before the app starts makes the version check fail, so the update
        // message is expected.
        Hospedeiro.servidor().dados.addProperty("versaoMinima", 300);
        Activity inicio = Hospedeiro.proximaTela(Hospedeiro.iniciaApp());
        Hospedeiro.aguardaTarefas(inicio);
        assertEquals(inicio.getString(R.string.msg_aplicativo_atualizacao), Hospedeiro.mensagem());
    }
}
