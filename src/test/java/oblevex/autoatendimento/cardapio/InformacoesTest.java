/*
 * Robolectric tests of the information screens reached from FrmInicio and from the profile list in
 * FrmPrincipal. Each test taps a view and takes the next screen through Hospedeiro.proximaTela or
 * the Intent Robolectric recorded. It then checks that screen's texts, or the URL or HTML loaded
 * into its WebView. This class does not extend TesteComServidor, and none of its tests edits
 * server data.
 */
package oblevex.autoatendimento.cardapio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.telas.FrmOndeUtilizar;

/** Onde utilizar, sobre, termos e política, compartilhar e por que comprar conosco. */
@RunWith(RobolectricTestRunner.class)
public class InformacoesTest {

    @Test
    public void ondePossoUtilizarListaAsLojasAtivas() throws Exception {
        Activity inicio = Hospedeiro.inicio();
        Hospedeiro.toca(inicio.findViewById(R.id.cmdOndePossoUtilizar));
        Activity onde = Hospedeiro.proximaTela(inicio);
        Hospedeiro.aguardaTarefas(onde);
        // The list is read only after a later store name appears, so the order check below is not
        // made on a list still loading.
        Hospedeiro.rodaAte(onde, () -> Hospedeiro.textos(onde.findViewById(R.id.rcvOndeUtlizar)).contains("Praia Grill - Orla"));
        assertTrue(Hospedeiro.textos(onde.findViewById(R.id.rcvOndeUtlizar)).startsWith("Central Burger - Centro\n"));
    }

    @Test
    public void sobreMostraAVersaoEAbreOsTermos() throws Exception {
        Activity inicio = Hospedeiro.inicio();
        Hospedeiro.toca(inicio.findViewById(R.id.imgInfoSobre));
        Activity sobre = Hospedeiro.proximaTela(inicio);
        assertEquals("Versão 2.5.1", ((TextView) sobre.findViewById(R.id.lblVersaoApp)).getText().toString());

        Hospedeiro.toca(sobre.findViewById(R.id.lnlAreaTermos));
        Activity termos = Hospedeiro.proximaTela(sobre);
        assertEquals("Termos de uso", ((Toolbar) termos.findViewById(R.id.toolbar)).getTitle());
        // Robolectric's WebView shadow records the last URL requested, which must be the
        // url_termos resource.
        assertEquals(termos.getString(R.string.url_termos), shadowOf((WebView) termos.findViewById(R.id.webViewTermos)).getLastLoadedUrl());
    }

    @Test
    public void compartilharAbreOSeletorComAMensagem() throws Exception {
        Activity inicio = Hospedeiro.inicio();
        Hospedeiro.toca(inicio.findViewById(R.id.imgCompartilhar));
        // Sharing starts no app screen but a chooser Intent. The message sits in the wrapped send
        // Intent under EXTRA_INTENT, and only its start is compared.
        Intent seletor = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
        Intent envio = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).startsWith(inicio.getString(R.string.msg_compartilhe)));
    }

    @Test
    public void perfilAbreOndeUtilizarPoliticaEPorqueComprarConosco() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        Hospedeiro.toca(principal.findViewById(R.id.item_perfil));
        RecyclerView rcvPerfil = principal.findViewById(R.id.rcvConfiguracoes);
        // Waits until the profile list has bound a row with this text inside a clickable ancestor,
        // since taps go to that ancestor.
        Hospedeiro.rodaAte(principal, () -> Entrada.clicavelCom(rcvPerfil, "Onde posso utilizar") != null);

        Hospedeiro.toca(Entrada.clicavelCom(rcvPerfil, "Onde posso utilizar"));
        assertTrue(Hospedeiro.proximaTela(principal) instanceof FrmOndeUtilizar);

        Hospedeiro.toca(Entrada.clicavelCom(rcvPerfil, "Política de privacidade"));
        Activity politica = Hospedeiro.proximaTela(principal);
        assertEquals(politica.getString(R.string.url_politica), shadowOf((WebView) politica.findViewById(R.id.webViewTermos)).getLastLoadedUrl());

        // RecyclerView lays out only rows near the visible area, so the later row is scrolled into
        // reach before the view tree is searched for it.
        rcvPerfil.scrollToPosition(7);
        Hospedeiro.rodaAte(principal, () -> Entrada.clicavelCom(rcvPerfil, "Por que comprar conosco") != null);
        Hospedeiro.toca(Entrada.clicavelCom(rcvPerfil, "Por que comprar conosco"));
        Activity porque = Hospedeiro.proximaTela(principal);
        Hospedeiro.aguardaTarefas(porque);
        // The page is loaded as data with a base URL, so the HTML itself is read; it is also the
        // assertion message, which shows it on failure.
        String sHtml = shadowOf((WebView) porque.findViewById(R.id.webViewPorqueComprar)).getLastLoadDataWithBaseURL().data;
        assertTrue(sHtml, sHtml.contains("color:#FFFFFF\"><h2>Por que comprar conosco?</h2>"));
    }
}
