package oblevex.autoatendimento;

import org.junit.After;

/** Base dos testes que mudam os dados do servidor stand-in: ao fim de cada teste eles voltam ao que eram. */
public abstract class TesteComServidor {

    @After
    public void restauraDados() throws Exception {
        Hospedeiro.restauraDados();
    }
}
