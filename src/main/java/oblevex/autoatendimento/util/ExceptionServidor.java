package oblevex.autoatendimento.util;

/**
 * Classe para tratar exceções de informações retornadas pelo servidor
 */

public class ExceptionServidor extends Exception {

    public int iCodigoErro = 0;

    public ExceptionServidor(String strMensagem){
        super(strMensagem);
    }

}
