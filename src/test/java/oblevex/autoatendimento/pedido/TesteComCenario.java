package oblevex.autoatendimento.pedido;

import android.app.Activity;

import org.junit.Before;

import oblevex.autoatendimento.TesteComServidor;

/** Base dos testes de pedido: cada um parte de FrmInicio com o Cenario, e os dados do servidor voltam ao fim. */
public abstract class TesteComCenario extends TesteComServidor {

    protected Activity inicio;

    @Before
    public void prepara() throws Exception {
        inicio = Cenario.inicio();
    }
}
