/*
 * Screen where the user rates an order with one to five stars and a written comment, sends the
 * rating, and hands the updated order back to the caller. The order arrives in the intent through
 * obtemParametros, and iniciaControles binds the views and their click listeners. A star tap
 * stores a zero-based index in iQtdEstrelas. Sending checks the fields, packs a PedidoAvaliacao
 * into JSON and runs TaskEnviaAvaliacao, whose result comes back through onReceiveData. After a
 * success, confirming the success dialog closes the screen with RESULT_OK.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.PedidoAvaliacao;
import oblevex.autoatendimento.model.PedidoInfo;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskEnviaAvaliacao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmAvaliacao extends OblevexActivity implements View.OnClickListener{

    private Toolbar toolbar = null;
    private TextView lblDataPedido = null;
    private TextView lblTotalPedido = null;
    private ImageView imgEstrela1 = null;
    private ImageView imgEstrela2 = null;
    private ImageView imgEstrela3 = null;
    private ImageView imgEstrela4 = null;
    private ImageView imgEstrela5 = null;
    private EditText txtAvaliacao = null;
    private Button cmdEnviarAvaliacao = null;
    /**
     * Kept so realizaRetornoAlertaPadrao can tell the success dialog apart from other alerts whose
     * results also come back through onReceiveData.
     */
    private AlertDialog dlgSucesso = null;//Informa o alerta de s sucesso ao enviar avaliação

    private OblevexClick oblevexClick = null;//O Clicker para os botões

    /**
     * The list order gives each star its index, so position i here matches the value passed to
     * mudarCorEstrela.
     */
    private ArrayList<ImageView> arrEstrelas = null;//Manipula as estrelas

    private PedidoInfo pedidoInfo = null;
    /**
     * -1 means no star chosen yet, and validaCampos refuses to send while it is negative. It holds
     * the star count minus one: tapping the third star stores 2, and 3 is sent.
     */
    private int iQtdEstrelas = -1;//começa 0 a 4

    //Ciclo de Vida da activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_avaliacao);

        super.onCreate(savedInstanceState);

    }

    //Inicia os controles
    @Override
    public void iniciaControles() throws Exception {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lblDataPedido = (TextView) findViewById(R.id.lblDataPedido);
        lblTotalPedido = (TextView) findViewById(R.id.lblTotalPedido);
        imgEstrela1 = (ImageView) findViewById(R.id.imgEstrela1);
        imgEstrela2 = (ImageView) findViewById(R.id.imgEstrela2);
        imgEstrela3 = (ImageView) findViewById(R.id.imgEstrela3);
        imgEstrela4 = (ImageView) findViewById(R.id.imgEstrela4);
        imgEstrela5 = (ImageView) findViewById(R.id.imgEstrela5);
        txtAvaliacao = (EditText) findViewById(R.id.txtAvaliacao);
        cmdEnviarAvaliacao = (Button) findViewById(R.id.cmdEnviarAvaliacao);

        Apoio.carregaToolbarVoltar(toolbar,this);

        oblevexClick = new OblevexClick(this);//Click para o contexto
        // The send button goes through an OblevexClick built on this activity, while the stars use
        // this activity as their listener directly.
        cmdEnviarAvaliacao.setOnClickListener(oblevexClick);

        imgEstrela1.setOnClickListener(this);
        imgEstrela2.setOnClickListener(this);
        imgEstrela3.setOnClickListener(this);
        imgEstrela4.setOnClickListener(this);
        imgEstrela5.setOnClickListener(this);


    }

    //Carrega dados
    @Override
    public void carregaDados() throws Exception {

        arrEstrelas = new ArrayList<>();
        arrEstrelas.add(imgEstrela1);
        arrEstrelas.add(imgEstrela2);
        arrEstrelas.add(imgEstrela3);
        arrEstrelas.add(imgEstrela4);
        arrEstrelas.add(imgEstrela5);


        // Reads pedidoInfo, so the order from obtemParametros must already be loaded; a null order
        // makes this line throw.
        lblDataPedido.setText(Apoio.formataDataPadrao(this,pedidoInfo.calDtPedido));
        // Formats the total with the currency string resource and 2 decimal places.
        lblTotalPedido.setText(Apoio.formataNumeroComMoedaV2(pedidoInfo.dNrValorTotal, getString(R.string.tipo_moeda), 2));

    }

    //Obtem rarâmetros
    @Override
    public void obtemParametros() throws Exception {

        // The "PEDIDO_INFO" extra must hold a serialized PedidoInfo, otherwise the cast fails.
        pedidoInfo = (PedidoInfo) getIntent().getSerializableExtra("PEDIDO_INFO");

    }

    //Retorno da home da toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        try{

            // The toolbar back arrow closes the screen with RESULT_CANCELED, so the caller gets no
            // updated order.
            if(item.getItemId() == android.R.id.home){
                Apoio.finalizaActivity(this,RESULT_CANCELED);
            }

        }catch (Exception ex){

            LogTrace.escreve(Oblevex.localErro(getClass(),ex), Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(FrmAvaliacao.this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),ex),getString(R.string.atencao));

        }

        // Returns true for every menu item, not only for home.
        return true;

    }

    //Onclick
    @Override
    public void onClick(View v) {

        try{

            // Views are compared by reference against the stored fields, and each star passes its
            // zero-based position.
            if(v == cmdEnviarAvaliacao){

                enviarAvaliacao();

            }else if(v == imgEstrela1){

                mudarCorEstrela(0);

            }else if(v == imgEstrela2){

                mudarCorEstrela(1);

            }else if(v == imgEstrela3){

                mudarCorEstrela(2);

            }else if(v == imgEstrela4){

                mudarCorEstrela(3);

            }else if(v == imgEstrela5){

                mudarCorEstrela(4);

            }

        }catch (Exception ex){

            LogTrace.escreve(Oblevex.localErro(getClass(),ex), Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(FrmAvaliacao.this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),ex),getString(R.string.atencao));

        }

    }

    //Retorno das tarefas
    @Override
    public void onReceiveData(Class classeOrigem, int iRequisicao, boolean bSucesso, Object... parametros) {

        try{

            // Results are routed by the class that produced them; results from any other source
            // are ignored.
            if(classeOrigem == TaskEnviaAvaliacao.class){

                retornaTaskEnviaAvaliacao(bSucesso,parametros);

            }else if(classeOrigem == AlertaPadrao.class){

                realizaRetornoAlertaPadrao(parametros);

            }

        }catch (Exception ex){

            LogTrace.escreve(Oblevex.localErro(getClass(),ex), Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(FrmAvaliacao.this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),ex),getString(R.string.atencao));

        }



    }

    //Métodos privados

    //Método auxiliar para enviar a avaliação
    private void enviarAvaliacao() throws Exception{

        if(!validaCampos()){

            // validaCampos has already shown its own alert, so the method only stops here.
            return;//Já tratado no método anterior

        }

        //Cria o usuário
        UsuariosMobile usuario = Apoio.retornaUsuario(this);

        //Empacota o objeto
        PedidoAvaliacao pedidoAvaliacao = new PedidoAvaliacao();
        pedidoAvaliacao.iCdPedido = pedidoInfo.iCdPedido;
        pedidoAvaliacao.lCdUsuario = usuario.lCdUsuario;
        // Converts the zero-based index into the real star count, e.g. index 4 becomes 5 stars.
        pedidoAvaliacao.iNrQtdeEstrelas = iQtdEstrelas + 1;
        // The comment is trimmed the same way validaCampos checked it, so it is never empty here.
        pedidoAvaliacao.sDsObservacoes = txtAvaliacao.getText().toString().trim();

        HashMap<String, Object> hashMap = new HashMap<>();
        // The key "PedidoAvaliacao" is the name under which the object is placed in the JSON built
        // by montaObjetoEnvioJSON.
        hashMap.put("PedidoAvaliacao",pedidoAvaliacao);

        //Conversão da chamada
        String sParametroJSON = Apoio.montaObjetoEnvioJSON(hashMap);

        //Rodar a task
        TaskEnviaAvaliacao taskEnviaAvaliacao = new TaskEnviaAvaliacao(FrmAvaliacao.this,FrmAvaliacao.this,sParametroJSON);
        // Its outcome is handled in onReceiveData, which checks for TaskEnviaAvaliacao and calls
        // retornaTaskEnviaAvaliacao.
        taskEnviaAvaliacao.execute();
    }

    //Método auxiliar para mexer nas cores das estrelas
    private void mudarCorEstrela(int iPosicao) throws Exception{

        //Reinicia todo mundo para cinza
        for(int i = 0;i < arrEstrelas.size();i++){

            // The first pass turns every star grey, so picking a lower rating after a higher one
            // clears the extra yellow stars.
            ImageView iMgView = arrEstrelas.get(i);
            iMgView.setImageResource(R.drawable.icone_estrela_cinza);//Muda

        }

        //Coloca a quantidade de amarelo de acordo com a posição

        for(int i = 0;i < arrEstrelas.size();i++){

            ImageView iMgView = arrEstrelas.get(i);

            // Stars past the tapped one stay grey; for iPosicao 2, indices 0, 1 and 2 turn yellow
            // and the loop stops at index 3.
            if(i > iPosicao){

                break;//Para n interferir dps

            }

            iMgView.setImageResource(R.drawable.icone_estrela_amarela);//Coloca eles para amarelo

        }

        iQtdEstrelas = iPosicao;//Quantidade de estrelas

    }

    //Valida os campos da tela
    private boolean validaCampos() throws Exception{

        boolean bRetorno = true;

        // The comment is checked before the stars, so an empty comment is reported even when no
        // star has been chosen.
        if(txtAvaliacao.getText().toString().trim().isEmpty()){

            new AlertaPadrao(FrmAvaliacao.this,null).abreDialogoPadrao(getString(R.string.msg_erro_comentario_avaliacao_branco),getString(R.string.atencao));
            return false;

        }

        if(iQtdEstrelas < 0){//Não setou as estrelas

            new AlertaPadrao(FrmAvaliacao.this,null).abreDialogoPadrao(getString(R.string.msg_erro_estrela_avaliacao_branco),getString(R.string.atencao));
            return false;

        }

        return bRetorno;
    }

    //Retorna o envio das avaliações da task
    private void retornaTaskEnviaAvaliacao(boolean bSucesso,Object... parametros) throws Exception{

        // On failure, parametros[0] is cast to String and shown as the message. That alert has no
        // listener, so the screen stays open and the user can send again.
        if(bSucesso){

            // Updates the order the caller will receive, so its star count matches what was sent.
            pedidoInfo.iNrQtdeEstrelas = iQtdEstrelas + 1;//Coloca +1 pq ele começa com 0 e setou

            // Passing this activity as listener makes the dialog's button result return through
            // onReceiveData. Storing the dialog in dlgSucesso lets realizaRetornoAlertaPadrao
            // recognise that result.
            dlgSucesso = new AlertaPadrao(FrmAvaliacao.this,FrmAvaliacao.this).abreDialogoPadrao(getString(R.string.msg_sucesso_envia_avaliacao),getString(R.string.atencao));

        }else{

            //Abre o relatório de erro
            new AlertaPadrao(FrmAvaliacao.this,null).abreDialogoPadrao((String)parametros[0],getString(R.string.atencao));
            return;

        }

    }

    //Tarefa feita após o AlertDialog Padrão
    private void realizaRetornoAlertaPadrao(Object... objects) throws Exception{

        // objects[0] is the button code and objects[1] the dialog that produced it. Only code 1
        // from the success dialog closes the screen.
        int iCodRetorno = (int) objects[0];
        AlertDialog alertDialog = (AlertDialog) objects[1];

        if(iCodRetorno == 1){

            if(alertDialog == dlgSucesso){


                Intent intent = new Intent();
                intent.putExtra("EXTRA",pedidoInfo);
                // Closes the screen with RESULT_OK and returns the order, with its new star count,
                // under the "EXTRA" key.
                Apoio.finalizaActivity(this, RESULT_OK,intent);//Finaliza a activity com sucesso depois

            }


        }

    }
}
