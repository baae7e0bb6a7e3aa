/*
 * Callback through which screens pass a source class, a code, a success flag and arguments to each
 * other.
 */
package oblevex.autoatendimento.base;

public interface IComunicacaoGeral
{
    void comunicaGeral(Class origem, int codigoRetorno, boolean sucesso, Object... params);
}
