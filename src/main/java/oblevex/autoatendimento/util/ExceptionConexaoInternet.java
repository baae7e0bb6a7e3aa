package oblevex.autoatendimento.util;

/**
 * Classe para implementar o tratamento de exceções de conexão com a internet
 */

public class ExceptionConexaoInternet extends Exception {

    public ExceptionConexaoInternet(String strMensagem) { super(strMensagem); }
}
