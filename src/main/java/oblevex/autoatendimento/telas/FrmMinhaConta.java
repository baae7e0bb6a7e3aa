/*
 * Account menu screen that shows a fixed list of six entries in a one-column RecyclerView.
 * AdapterMinhaConta reports taps back through onReceiveData, carrying the chosen Configuracao.
 * Each entry's type code, from 0 to 5, is mapped by realizaCliqueMinhaConta either to opening
 * another screen or to a yes/no dialog. The dialog's answer also returns through onReceiveData and
 * is matched against the stored dialog references to tell logout from account removal. Logout and
 * a successful TaskRemoverConta both close the screen with RESULT_OK.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterMinhaConta;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.Configuracao;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskRemoverConta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmMinhaConta extends OblevexActivity {
    private Toolbar toolbar = null;
    private RecyclerView rcvMinhaConta = null;
    /**
     * Both dialog references are kept so that realizaRetornoAlertaPadrao can tell, by identity,
     * which question was answered.
     */
    private AlertDialog dlgLogout = null;
    private AlertDialog dlgApagar = null;
    private AdapterMinhaConta adapterMinhaConta = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_minha_conta);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.rcvMinhaConta = (RecyclerView) findViewById(R.id.rcvMinhaConta);

        Apoio.carregaToolbarVoltar(this.toolbar, this);
    }

    @Override
    public void carregaDados() throws Exception {
        this.carregaListaMinhaConta();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home) {
                // The home arrow closes the screen with RESULT_CANCELED, unlike logout and
                // removal, which return RESULT_OK.
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
        // Returns true for every menu item, after the base class has seen it.
        return true;
    }

    @Override
    public void onReceiveData(Class OblevexClass, int OblevexCode, boolean bSucess, Object... objects) {
        try {
            // The adapter sends the tapped Configuracao as objects[0]; the class of the sender
            // decides which of the three handlers runs.
            if (OblevexClass == AdapterMinhaConta.class) {
                Configuracao configuracao = (Configuracao) objects[0];
                this.realizaCliqueMinhaConta(configuracao);
            } else if (OblevexClass == TaskRemoverConta.class) {
                this.retornaTaskRemoverConta(bSucess, objects);
            } else if (OblevexClass == AlertaPadrao.class) {
                this.realizaRetornoAlertaPadrao(objects);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Carrega os itens informativos para os clientes
     *
     * @throws Exception Propaga qualquer exceção ocorrida
     */
    private void carregaListaMinhaConta() throws Exception {
        // The store data is passed to the adapter along with the list.
        Loja loja = Apoio.retornaDadosLoja(this);

        ArrayList<Configuracao> list = new ArrayList<>();

        // The last constructor argument is the type code that realizaCliqueMinhaConta switches on.
        // List order is display order, so adding or moving an entry means keeping these codes in
        // step with that method.
        list.add(new Configuracao(FrmMinhaConta.this.getString(R.string.toolbar_meus_dados), FrmMinhaConta.this.getString(R.string.msg_informacoes_meus_dados), R.drawable.menu_lateral_meus_dados, 0));
        list.add(new Configuracao(FrmMinhaConta.this.getString(R.string.minhas_formas_pagto), FrmMinhaConta.this.getString(R.string.msg_informacoes_minhas_formas_pagto), R.drawable.menu_lateral_minhas_formas_pagto, 1));
        list.add(new Configuracao(FrmMinhaConta.this.getString(R.string.minhas_fidelizacoes), FrmMinhaConta.this.getString(R.string.msg_informacoes_fidelizacao), R.drawable.ic_fidelidade, 2));
        list.add(new Configuracao(FrmMinhaConta.this.getString(R.string.toolbar_alterar_senha), FrmMinhaConta.this.getString(R.string.msg_informacoes_alterar_senha), R.drawable.menu_lateral_alterar_senha, 3));
        list.add(new Configuracao(FrmMinhaConta.this.getString(R.string.sair), FrmMinhaConta.this.getString(R.string.msg_informacoes_sair), R.drawable.menu_lateral_sair, 4));
        list.add(new Configuracao(FrmMinhaConta.this.getString(R.string.toolbar_remover_conta), FrmMinhaConta.this.getString(R.string.msg_informacoes_apagar_conta), R.drawable.menu_lateral_excluir_conta, 5));

        this.adapterMinhaConta = new AdapterMinhaConta(this, this, list, loja);
        // A GridLayoutManager with span count 1 lays the entries out in a single column.
        this.rcvMinhaConta.setLayoutManager(new GridLayoutManager(this, 1));
        this.rcvMinhaConta.setAdapter(this.adapterMinhaConta);
        this.adapterMinhaConta.notifyDataSetChanged();
    }

    /**
     * Realiza o clique na lista da tela
     *
     * @param configuracao Configuração selecionada
     * @throws Exception Propaga qualquer exceção ocorrida
     */
    private void realizaCliqueMinhaConta(Configuracao configuracao) throws Exception {
        // Codes 0 to 3 open a screen; 4 and 5 open a question dialog; any other code does nothing.
        if (configuracao.iTipoConfiguracao == 0) {
            this.chamaTelaMeusDados();
        } else if (configuracao.iTipoConfiguracao == 3) {
            this.chamaTelaAlterarSenha();
        } else if (configuracao.iTipoConfiguracao == 1) {
            this.chamaTelaMinhasFormasPagamento();
        } else if (configuracao.iTipoConfiguracao == 2) {
            this.chamaTelaFidelizacao();
        } else if (configuracao.iTipoConfiguracao == 4) {
            //abre a caixa de dialogo
            this.dlgLogout = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_deseja_sair), getString(R.string.atencao));
        } else if (configuracao.iTipoConfiguracao == 5) {
            this.dlgApagar = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_excluir_conta), getString(R.string.atencao));
        }
    }

    /**
     * Realiza o tratamento da resposta da caixa de diálogo(alerta padrão)
     *
     * @param objects Objetos retornado da caixa de diálogo
     * @throws Exception Propaga qualquer exceção ocorrida
     */
    private void realizaRetornoAlertaPadrao(Object... objects) throws Exception {
        // objects[0] is the answer code and objects[1] is the dialog that produced it; only code 2
        // acts, and any other answer leaves the screen open.
        int iRetorno = (int) objects[0];
        AlertDialog dlg = (AlertDialog) objects[1];

        if (iRetorno == 2) {
            if (dlg == this.dlgLogout) {
                Apoio.finalizaActivity(this, RESULT_OK);
            } else if (dlg == this.dlgApagar) {
                this.removeUsuario();
            }
        }
    }

    /**
     * Chama a tela de meus dados
     *
     * @throws Exception Propaga qualquer exceção ocorrida
     */
    private void chamaTelaMeusDados() throws Exception {
        Intent meusDados = new Intent(this, FrmMeusDados.class);
        this.startActivity(meusDados);
    }

    /**
     * Chama a tela de alterar senha
     *
     * @throws Exception Propaga qualquer exceção ocorrida
     */
    private void chamaTelaAlterarSenha() throws Exception {
        Intent alterarSenha = new Intent(this, FrmAlterarSenha.class);
        this.startActivity(alterarSenha);
    }

    /**
     * Método responsável por remover o usuário
     *
     * @throws Exception Propaga qualquer exceção ocorrida
     */
    private void removeUsuario() throws Exception {
        // The removal request carries only the user's code, under the key "CdUsuario".
        UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

        HashMap<Object, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("CdUsuario", usuariosMobile.lCdUsuario);

        String sJson = Apoio.montaObjetoEnvioJSON(objectHashMap);
        new TaskRemoverConta(FrmMinhaConta.this, FrmMinhaConta.this, sJson).execute();
    }

    /**
     * Método responsável por gerenciar o retorno da TaskRemoverConta
     *
     * @param sucess Indica se o código de retorno foi de sucesso ou erro
     * @param values Objetos retornados pela task
     */
    private void retornaTaskRemoverConta(boolean sucess, Object... values) throws Exception {
        if (sucess) {
            // A successful removal closes the screen with the same RESULT_OK as logout.
            Apoio.finalizaActivity(this, RESULT_OK);
        } else {
            // values[0] is cast to String; a non-String value throws, and onReceiveData catches it
            // and shows it.
            new AlertaPadrao(FrmMinhaConta.this, null).abreDialogoPadrao((String) values[0], FrmMinhaConta.this.getString(R.string.atencao));
        }
    }

    /**
     * Chama a tela de minhas formas de pagamento
     *
     * @throws Exception Propaga qualquer exceção ocorrida
     */
    private void chamaTelaMinhasFormasPagamento() throws Exception {
        Intent meusDados = new Intent(this, FrmMinhasFormasPagamento.class);
        this.startActivity(meusDados);
    }

    /**
     * Chama a tela de fidelização
     *
     * @throws Exception Propaga qualquer exceção ocorrida
     */
    private void chamaTelaFidelizacao() throws Exception {
        Intent meusDados = new Intent(this, FrmFidelizacao.class);
        // The loyalty screen is started for a result with request code 33, while the other screens
        // opened from here use plain startActivity.
        this.startActivityForResult(meusDados, 33);
    }
}
