package oblevex.autoatendimento.pedido;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;

import oblevex.autoatendimento.Hospedeiro;

/** Base dos testes de pedido: cada um parte de FrmInicio com o Cenario, e os dados do servidor voltam ao fim. */
public abstract class TesteComCenario {

    protected Activity inicio;

    @Before
    public void prepara() throws Exception {
        inicio = Cenario.inicio();
    }

    @After
    public void restaura() throws Exception {
        Hospedeiro.restauraDados();
    }
}
