/*
 * Sends requests to the server over HttpURLConnection and turns the HTTP outcome into an
 * ObjetoResposta, either parsed from the response body or pointing to a written file. Both static
 * methods follow the same path: open the connection with the given method, content type and
 * timeout, optionally send the JSON detail after passing its UTF-8 bytes through
 * Apoio.protegeDados with the key and IV from Const, then branch on the status code. Codes of 400
 * and above become an ObjetoResposta with -1 and one of the message constants below. Other codes
 * have their body read in 1024-byte chunks. chamaServico unwraps that body with
 * Apoio.recuperaDadoProtegido and parses it as JSON, while chamaServicoDownload stores it under
 * the app path and returns the file's absolute path.
 */
package oblevex.autoatendimento.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import oblevex.autoatendimento.constant.Const;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.java.Oblevex;

/**
 * Classe utilizada para auxiliar na comunicação com o servidor, realizando chamadas de serviço e download de arquivos
 */

public class Comunicacao {

    /**
     * Request method names compared with equals against the method argument, so callers must pass
     * these exact upper-case strings; for instance "post" matches none of them, and the call
     * returns null.
     */
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    /**
     * Timeouts in seconds; both methods multiply by 1000, so 20 becomes a 20000 ms connect timeout
     * and a 20000 ms read timeout.
     */
    public static final int TIME_OUT_COMUNICACAO = 20;
    /**
     * Longer timeout in seconds; passed as iTimeOut it gives 40000 ms for each limit.
     */
    public static final int TIME_OUT_COMUNICACAO_PEDIDO = 40;

    /**
     * Message for any status of 400 or above that has no case of its own, such as 401 or 503.
     */
    public static final String ERRO_COMUNICACAO_CONEXAO = "Erro ao tentar comunicar com o servidor!";

    /**
     * Shared by 404 and 400, which both map to this message in the switch statements.
     */
    public static final String ERRO_COMUNICACAO_CAMINHO_NAO_ENCONTRADO = "Caminho não encontrado!";
    public static final int ERRO_COMUNICACAO_COD_NAO_ENCONTRADO = 404;

    public static final String ERRO_COMUNICACAO_INTERNO_SERVIDOR = "Erro interno no servidor!";
    public static final int ERRO_COMUNICACAO_COD_INTERNO_SERVIDOR = 500;

    /**
     * Paired with 403 in the switch statements.
     */
    public static final String ERRO_COMUNICACAO_ACESSO_NAO_AUTORIZADO = "Acesso não autorizado!";
    public static final int ERRO_COMUNICACAO_COD_ACESSO_NAO_AUTORIZADO = 403;

    public static final int ERRO_COMUNICACAO_COD_SOLICITACAO_INVALIDA = 400;

    /**
     * Header name set by chamaServicoDownload; chamaServico sets the same name written as a
     * literal.
     */
    public static final String CONTENT_TYPE = "Content-type";
    public static final String CONTENT_TYPE_TEXT = "text";
    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";
    public static final String CONTENT_TYPE_TEXT_XML = "text/xml";
    public static final String CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String CONTENT_TYPE_APPLICATION_XML = "application/xml";
    public static final String CONTENT_TYPE_APPLICATION_JAVASCRIPT = "application/javascript";
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_APPLICATION_URLENCONDED = "application/x-www-form-urlencoded";

    /**
     * Charset used to encode the JSON detail before it is protected and sent.
     */
    public static final String INFO_UTF_8 = "UTF-8";
    /**
     * Set to the byte length of the protected body rather than of the original JSON, or to "0"
     * when there is no detail.
     */
    public static final String INFO_CONTENT_LENGTH = "Content-Length";

    //**********************************************************Serviços************************************************
    public final static String SERVICO_RETORNA_FIDELIZACOES = "retornafidelizacoes.ashx";
    /**
     * Endpoint file names for the server's handlers; none is referenced inside this class, whose
     * methods receive the full URL as a string.
     */
    public final static String SERVICO_RETORNA_MEIOS_PAGAMENTOS = "retornameiospagamentosv2.ashx";
    public final static String SERVICO_RETORNA_PRODUTOS = "retornaprodutos.ashx";
    public final static String SERVICO_ENVIAR_PEDIDO = "enviarpedidov2.ashx";
    public final static String SERVICO_GERA_TOKEN_AUTENTICACAO = "realizageracaotoken.ashx";
    public final static String SERVICO_VALIDA_TOKEN_AUTENTICACAO = "validatokenautenticacao.ashx";
    public final static String SERVICO_VALIDA_USUARIO = "validausuario.ashx";
    public final static String SERVICO_ESQUECI_SENHA = "esqueciminhasenha.ashx";
    public final static String SERVICO_FALE_CONOSCO = "faleconosco.ashx";
    public final static String SERVICO_RETORNA_INFORMACOES_LOJAS = "retornainformacoeslojas.ashx";
    public final static String SERVICO_RETORNA_LOJAS = "retornalojasv2.ashx";
    public final static String SERVICO_RETORNA_LOJAS_ONDE_UTILIZA = "retornalojasondeutilizar.ashx";
    public final static String SERVICO_RETORNA_DADOS_CLIENTE = "retornadadoscliente.ashx";
    public static final String SERVICO_RETORNA_FIDELIZACOES_LOJA = "retornafidelizacoeslojav2.ashx";
    public static final String SERVICO_RETORNA_STATUS_PEDIDO = "retornastatuspedido.ashx";
    public static final String SERVICO_RETORNA_LOCAIS_ENTREGA = "retornalocaisentrega.ashx";
    public static final String SERVICO_RETORNA_CONFIGURACOES_CLIENTE = "retornaconfiguracoescliente.ashx";
    public static final String SERVICO_CADASTRA_CARTOES = "cadastracartoes.ashx";
    public static final String SERVICO_RETORNA_CARTOES = "retornacartoes.ashx";
    public static final String SERVICO_EXCLUIR_CARTOES = "excluircartoes.ashx";
    public static final String SERVICO_RETORNA_FIDELIZACOES_CARRINHO = "retornafidelizacoesidentificacao.ashx";
    public static final String SERVICO_RETORNA_URL_COMUNICACAO = "retornaurlcomunicacao.ashx";
    public static final String SERVICO_RETORNA_PONTOS_CASHBACK = "retornapontoscashbackusuario.ashx";
    public static final String SERVICO_LISTAR_BANDEIRAS = "listarbandeiras.ashx";
    public static final String SERVICO_REMOVE_USUARIO = "removeusuario.ashx";

    public static final String SERVICO_EFETUA_PAGAMENTO = "efetuapagamento.ashx";
    public static final String SERVICO_RETORNA_HISTORICO_PEDIDOS = "retornahistoricopedidosv2.ashx";
    public static final String SERVICO_RETORNA_PEDIDO = "retornapedido.ashx";
    public static final String SERVICO_RETORNA_OBSERVACOES = "retornaobservacoes.ashx";
    public static final String SERVICO_RETORNA_NOTIFICACOES = "retornanotificacaoes.ashx";
    public static final String SERVICO_FECHAR_CONTA = "fecharconta.ashx";
    public static final String SERVICO_CHAMAR_GARCOM = "chamargarcom.ashx";
    public static final String SERVICO_MANUTENCAO_CLIENTE = "manutencaocliente.ashx";
    public static final String SERVICO_CADASTRA_USUARIO = "cadastrausuario.ashx";
    public static final String SERVICO_VALIDA_TOKEN_ESQUECI_SENHA = "validatokenesquecisenha.ashx";
    public static final String SERVICO_ADICIONA_REMOVE_FAVORITOS = "adicionarremoverfavoritos.ashx";
    public static final String SERVICO_RETORNA_FAVORITOS = "obtemmateriaisfavoritos.ashx";
    public static final String SERVICO_VERIFICAR_VERSAO_V2 = "verificarversaov2.ashx";
    public static final String SERVICO_RETORNA_PONTOS_USUARIO = "retornapontosusuario.ashx";
    public static final String SERVICO_VERIFICAR_VERSAO = "verificarversao.ashx";
    public static final String SERVICO_VALIDA_CUPOM_DESCONTO = "validacupomdesconto.ashx";
    public static final String SERVICO_STATUS_PAGTO_DIGITAL = "retornastatuspagtopix.ashx";
    public static final String SERVICO_RETORNA_DADOS_COMPARTILHAMENTO = "retornadadoscompartilhamento.ashx";
    public static final String SERVICO_CADASTRA_TOKEN_SEM_USUARIO = "cadastratokensemusuario.ashx";
    public static final String SERVICO_RETORNA_SUGESTOES_PEDIDO = "retornalistasugestoespedido.ashx";
    public static final String SERVICO_ENVIA_AVALIACAO = "enviaavaliacao.ashx";
    //**********************************************************************************************************************

    public static final int TAMANHO_BUFFER = 1024; // 1k

    /**
     * Realiza acesso ao servidor. Somente os métodos POST e PUT são tratados; nos demais retorna null.
     */
    public static ObjetoResposta chamaServico(String strUrlSevico, String strTipoAcesso, String strDetalheJson, int iTimeOut, String strTipoConteudo, boolean isCriptografa, boolean isCompactar, boolean isDescriptografar, boolean isDescompactar) throws Exception {

        // Declared outside the try so the outer finally can close the request stream and
        // disconnect even when an earlier step throws.
        HttpURLConnection conexao = null;
        OutputStream output = null;
        // Stays null when the method is neither POST nor PUT, and that null is what the caller
        // gets back.
        ObjetoResposta objetoResposta = null;

        try {

            // A malformed URL throws here, and the exception reaches the caller because the method
            // declares throws Exception.
            URL url = new URL(strUrlSevico);
            conexao = (HttpURLConnection) url.openConnection();

            conexao.setRequestMethod(strTipoAcesso);
            conexao.setUseCaches(false);

            conexao.setRequestProperty("Content-type", strTipoConteudo);

            // iTimeOut is in seconds; for example 40 gives 40000 ms for both the read and the
            // connect limit.
            conexao.setReadTimeout(iTimeOut * 1000);
            conexao.setConnectTimeout(iTimeOut * 1000);

            // GET, DELETE and any other method skip the whole exchange: the connection is
            // configured but neither the output stream nor the status is requested, and null is
            // returned.
            if (strTipoAcesso.equals(POST) || strTipoAcesso.equals(PUT))
            { // Se for metodo POST ou PUT...
                // Must be set before getOutputStream is requested; it is set even when the body
                // turns out to be empty.
                conexao.setDoOutput(true); // enviar dados.
                byte[] val;

                // An empty detail sends no body and only a zero Content-Length; a null detail
                // throws NullPointerException here.
                if (!strDetalheJson.equals("")) {

                    // Both flags go to Apoio.protegeDados together with the key and IV from Const;
                    // the header below uses the length of its output, which can differ from the
                    // JSON length.
                    val = Apoio.protegeDados(strDetalheJson.getBytes(Charset.forName(INFO_UTF_8)), isCriptografa, isCompactar, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
                    // Request properties have to be set before the output stream is obtained,
                    // because obtaining it opens the connection.
                    conexao.setRequestProperty(INFO_CONTENT_LENGTH, String.valueOf(val.length));

                    output = conexao.getOutputStream();
                    output.write(val);
                    output.flush();
                    // Closing here completes the body before the status is read; the outer finally
                    // calls closeStream on the same stream again.
                    output.close();

                } else{
                    conexao.setRequestProperty(INFO_CONTENT_LENGTH, "0");
                }

                //Se a resposta for erro no servidor
                if (conexao.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {

                    // getResponseCode sends the request if needed and returns the status; every
                    // status of 400 or above ends here with -1, a message, and no body read.
                    switch (conexao.getResponseCode()) {

                        case ERRO_COMUNICACAO_COD_ACESSO_NAO_AUTORIZADO: //Acesso não autorizado
                            objetoResposta = new ObjetoResposta(-1, ERRO_COMUNICACAO_ACESSO_NAO_AUTORIZADO, null);
                            break;

                        // 404 and 400 share one message by falling through to the same assignment.
                        case ERRO_COMUNICACAO_COD_NAO_ENCONTRADO: //Caminho invalido
                        case ERRO_COMUNICACAO_COD_SOLICITACAO_INVALIDA:
                            objetoResposta = new ObjetoResposta(-1, ERRO_COMUNICACAO_CAMINHO_NAO_ENCONTRADO, null);
                            break;

                        case ERRO_COMUNICACAO_COD_INTERNO_SERVIDOR:
                            objetoResposta = new ObjetoResposta(-1, ERRO_COMUNICACAO_INTERNO_SERVIDOR, null);
                            break;

                        // Any other error status, for example 401, 405 or 502, gets the generic
                        // connection message.
                        default: //Erro desconhecido
                            objetoResposta = new ObjetoResposta(-1, ERRO_COMUNICACAO_CONEXAO, null);
                            break;

                    }

                }
                else{ //O erro não ocorreu

                    // Declared before the inner try so its finally can close whichever of them
                    // were opened.
                    ByteArrayOutputStream stream = null;
                    DataOutputStream DOStream = null;
                    InputStream input = null;
                    byte[] b = new byte[TAMANHO_BUFFER];

                    try {

                        int iQtdeBytes;

                        stream = new ByteArrayOutputStream();
                        DOStream = new DataOutputStream(stream);

                        input = conexao.getInputStream();

                        // read returns -1 at the end of the stream, ending the loop; each pass
                        // copies only the iQtdeBytes actually filled, so a 2500-byte body is
                        // written as 1024, 1024 and 452.
                        while ((iQtdeBytes = (input.read(b, 0, TAMANHO_BUFFER))) > 0) {
                            DOStream.write(b, 0, iQtdeBytes);
                        }

                        // Pushes anything DataOutputStream still holds into the byte array before
                        // toByteArray takes its contents.
                        DOStream.flush();

                        val = stream.toByteArray();

                        // Streams are closed as soon as the bytes are in hand; the finally below
                        // closes them again on both the normal and the failing path.
                        Oblevex.closeStream(input);
                        Oblevex.closeStream(stream);
                        Oblevex.closeStream(DOStream);

                        // recuperaDadoProtegido receives isDescriptografar and isDescompactar with
                        // the same key and IV used for the request, and its output is what gets
                        // parsed.
                        val = Apoio.recuperaDadoProtegido(val, isDescriptografar, isDescompactar, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
                        // Parsed with the Gson instance from Apoio; text that does not fit
                        // ObjetoResposta makes fromJson throw to the caller, and an empty body
                        // yields null.
                        objetoResposta = Apoio.criaGsonPadrao().fromJson(new String(val), ObjetoResposta.class);

                    } finally {
                        Oblevex.closeStream(input);
                        Oblevex.closeStream(stream);
                        Oblevex.closeStream(DOStream);
                    }

                }
            }

        } finally {
            // Runs on every exit, including exceptions, so disconnect is reached whichever branch
            // was taken.
            Oblevex.closeStream(output);
            if (conexao != null) {
                conexao.disconnect();
            }

        }

        // Holds -1 with a message on HTTP errors, the parsed server object on success, or null
        // when the method was not POST or PUT.
        return objetoResposta;

    }

    /**
     * Realiza acesso ao servidor e realiza download de arquivo. Somente os métodos POST, PUT e GET são tratados; nos demais retorna null.
     */
    public static ObjetoResposta chamaServicoDownload(Context context, String strUrlSevico, String strTipoAcesso, String strDetalheJson, int iTimeOut, String strTipoConteudo, boolean isCriptografa, boolean isCompactar, String strNomeArquivo) throws Exception {

        // Same shape as chamaServico, but output is reused for the file stream below, so this
        // outer finally closes that stream too.
        HttpURLConnection conexao = null;
        OutputStream output = null;
        ObjetoResposta objetoResposta = null;

        try {
            URL url = new URL(strUrlSevico);
            conexao = (HttpURLConnection) url.openConnection();

            conexao.setRequestMethod(strTipoAcesso);
            conexao.setUseCaches(false);

            conexao.setRequestProperty(CONTENT_TYPE, strTipoConteudo);

            conexao.setReadTimeout(iTimeOut * 1000);
            conexao.setConnectTimeout(iTimeOut * 1000);

            // GET is accepted here as well; DELETE and any other method return null without a
            // request.
            if (strTipoAcesso.equals(POST) || strTipoAcesso.equals(PUT) || strTipoAcesso.equals(GET)) { // Se for metodo POST ou PUT ou GET...

                if (!strDetalheJson.equals("")) {

                    // Output is enabled only when there is a body to send, whereas chamaServico
                    // enables it for every POST or PUT.
                    conexao.setDoOutput(true); // enviar dados.
                    // Same protection step as in chamaServico; the response body, by contrast, is
                    // stored as received, without recuperaDadoProtegido.
                    final byte[] val = Apoio.protegeDados(strDetalheJson.getBytes(Charset.forName(INFO_UTF_8)), isCriptografa, isCompactar, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
                    conexao.setRequestProperty(INFO_CONTENT_LENGTH, String.valueOf(val.length));

                    output = conexao.getOutputStream();

                    output.write(val);
                    output.flush();
                    output.close();

                } else{
                    conexao.setRequestProperty(INFO_CONTENT_LENGTH, "0");
                }

                //Se a resposta for erro no servidor
                if (conexao.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {

                    // Same status mapping as in chamaServico: 403, 404 or 400, 500, and a generic
                    // message for the rest.
                    switch (conexao.getResponseCode()) {

                        case ERRO_COMUNICACAO_COD_ACESSO_NAO_AUTORIZADO: //Acesso não autorizado
                            objetoResposta = new ObjetoResposta(-1, ERRO_COMUNICACAO_ACESSO_NAO_AUTORIZADO, null);
                            break;

                        case ERRO_COMUNICACAO_COD_NAO_ENCONTRADO: //Caminho invalido
                        case ERRO_COMUNICACAO_COD_SOLICITACAO_INVALIDA:
                            objetoResposta = new ObjetoResposta(-1, ERRO_COMUNICACAO_CAMINHO_NAO_ENCONTRADO, null);
                            break;

                        case ERRO_COMUNICACAO_COD_INTERNO_SERVIDOR:
                            objetoResposta = new ObjetoResposta(-1, ERRO_COMUNICACAO_INTERNO_SERVIDOR, null);
                            break;

                        default: //Erro desconhecido
                            objetoResposta = new ObjetoResposta(-1, ERRO_COMUNICACAO_CONEXAO, null);
                            break;
                    }

                }
                else{ //O erro não ocorreu

                    // The file is placed in the directory returned by Apoio.getPathApp, under the
                    // name the caller passed.
                    final String pathApp = Apoio.getPathApp(context);
                    final File file = new File(pathApp, strNomeArquivo);

                    // An existing file with this name is deleted first and the result of delete is
                    // not checked; the FileOutputStream opened next also starts the file empty.
                    if (file.exists()){
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }

                    int iQtdeBytes;
                    // Assigned to the outer output variable so the outer finally closes the file
                    // stream even if the copy throws midway.
                    output = new FileOutputStream(file);

                    InputStream input = null;
                    byte[] b = new byte[TAMANHO_BUFFER];

                    try {

                        input = conexao.getInputStream();

                        // Same chunked copy as chamaServico, but the bytes go straight to the file
                        // instead of to memory.
                        while ((iQtdeBytes = (input.read(b, 0, TAMANHO_BUFFER))) > 0) {
                            output.write(b, 0, iQtdeBytes);
                        }

                        output.flush();

                        Oblevex.closeStream(input);
                        Oblevex.closeStream(output);

                        // Success is reported as 1 with an empty message and the absolute path of
                        // the written file; if the copy throws, the exception reaches the caller
                        // and the partly written file stays on disk.
                        objetoResposta = new ObjetoResposta(1, "",file.getAbsolutePath());

                    } finally{
                        Oblevex.closeStream(input);
                        Oblevex.closeStream(output);
                    }

                }
            }

        } finally{
            Oblevex.closeStream(output);
            if (conexao!=null){
                conexao.disconnect();
            }
        }

        // Holds -1 with a message on HTTP errors, the file result on success, or null for a method
        // other than POST, PUT or GET.
        return objetoResposta;
    }

}
