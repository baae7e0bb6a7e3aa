package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxBandeira;
import oblevex.autoatendimento.model.DadosFiltroEstab;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.ObjetoListaSelecao;
import oblevex.autoatendimento.tasks.TaskListaBandeiras;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * <p>Descricao: Activity para realizar o preenchimento de filtros para localização dos estabelecimentos<p>
 */
public class FrmFiltroEstabelecimentos extends OblevexActivity implements View.OnClickListener {

    private Toolbar toolbar = null;
    private EditText txtNomeFiltro = null;
    private TextView txtTipoFiltro = null;
    private FloatingActionButton fabLocalizar = null;

    // Click receiver
    private OblevexClick oblevexClick = null;

    // Armazena o cod da bandeira
    private String sRetornoTipoCodigo = "";

    private DadosFiltroEstab dadosFiltroEstab = null;

    // Lista de Bandeiras retornadas
    private ArrayList<AuxBandeira> arrBandeiras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because iniciaControles looks its views up with
        // findViewById.
        setContentView(R.layout.frm_filtro_estabelecimentos);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        txtNomeFiltro = findViewById(R.id.txtNomeFiltro);
        txtTipoFiltro = findViewById(R.id.txtTipoFiltro);
        fabLocalizar = findViewById(R.id.fabLocalizar);

        Apoio.carregaToolbarVoltar(toolbar, this);

        oblevexClick = new OblevexClick(this);

        fabLocalizar.setOnClickListener(oblevexClick);

        txtTipoFiltro.setOnClickListener(oblevexClick);
    }

    /**
     * Brands are always requested with no filter data. The list arrives through onReceiveData.
     */
    @Override
    public void carregaDados() throws Exception {
        // Chama a interface para listar as bandeiras
        // Estrutura em formato JSON para envio
        String sObjEnvio = Apoio.montaObjetoEnvioJSON(null);

        // Chama a task para listagem das bandeiras
        new TaskListaBandeiras(this, this, sObjEnvio).execute();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void obtemParametros() throws Exception {
        // The caller must pass DADOS_FILTRO_ESTAB. retornaTaskListaBandeiras dereferences it
        // without a null check.
        dadosFiltroEstab = (DadosFiltroEstab) getIntent().getSerializableExtra("DADOS_FILTRO_ESTAB");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        try {
            getMenuInflater().inflate(R.menu.mnu_filtro_estabelecimentos, pMenu);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return true;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {
        try
        {
            MenuItem mnuLimpar = pMenu.findItem(R.id.mnuLimpar);

            Loja lojaSelecionada = Apoio.retornaDadosLoja(this);

            // The Limpar icon is only tinted when the store's personalization flag is 1. If
            // sDsCorApp is not a colour Color.parseColor accepts, it throws, and the catch below
            // shows the error.
            if (lojaSelecionada != null && lojaSelecionada.personalizacao != null &&
                    lojaSelecionada.personalizacao.iFlPersonalizarAutoatend == 1)
            {
                Apoio.trocaCorIconeMenu(mnuLimpar, Color.parseColor(lojaSelecionada.personalizacao.sDsCorApp));
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        super.onOptionsItemSelected(pItem);

        try {
            int iCaseItem = pItem.getItemId();

            if (iCaseItem == android.R.id.home) {
                // Finaliza a activity
                Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);
            } else if (iCaseItem == R.id.mnuLimpar) {
                // Limpa os campos
                limparCampos();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public void onClick(View vClick) {
        try {
            if (vClick == fabLocalizar) {
                // Realiza a localização
                realizaCliqueLocalizar();
            } else if (vClick == txtTipoFiltro) {
                // Exibe os tipos de estabelecimentos
                exibeTiposEstabelecimentos();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onReceiveData(Class classeOrigem, int iIdCall, boolean bSucesso, Object... arrParam) {
        super.onReceiveData(classeOrigem, iIdCall, bSucesso, arrParam);

        try {
            if (classeOrigem == TaskListaBandeiras.class) {
                // Realizar o retorno da Task de listagem das bandeiras
                retornaTaskListaBandeiras(bSucesso, arrParam);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    protected void onActivityResult(int iRequestCode, int iResultCode, Intent data) {
        super.onActivityResult(iRequestCode, iResultCode, data);

        // 25 - retorno da lista de seleção de bandeiras
        if (iRequestCode == 25 && iResultCode == RESULT_OK) {
            try {
                sRetornoTipoCodigo = data.getStringExtra("ITEM_RETORNO");

                // An empty return means nothing was picked. The code was written with
                // String.valueOf of iCdBandeira, so parseInt reads it back as that same int.
                if (!sRetornoTipoCodigo.isEmpty())
                    posicionaCampoTipoEstabelecimento(Integer.parseInt(sRetornoTipoCodigo));
            } catch (Exception e) {
                LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
                new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
            }
        }
    }

    /**
     * <p>Descricao: Limpa os campos</p>
     */
    public void limparCampos() throws Exception {
        txtNomeFiltro.setText("");

        // The field goes back to its hint text in grey. Clearing sRetornoTipoCodigo makes
        // realizaCliqueLocalizar send brand 0.
        txtTipoFiltro.setText(getString(R.string.hint_tipo));
        txtTipoFiltro.setTextColor(ContextCompat.getColor(this, R.color.cor_cinza));

        sRetornoTipoCodigo = "";
    }

    /**
     * <p>Descricao: Realiza a montagem da estrutura de dados para passagem para a tela de exibição
     * de dados da selecao de bandeiras</p>
     */
    private void exibeTiposEstabelecimentos() throws Exception {
        // Array com os dados preenchidos para exibição em lista de seleção
        ArrayList<ObjetoListaSelecao> arrListaSelecao = new ArrayList<>();

        // Realiza o preenchimento da lista de bandeiras
        if (arrBandeiras != null && arrBandeiras.size() > 0) {
            // Bandeira que está percorrida
            AuxBandeira auxBandeira;

            for (int iContBandeiras = 0; iContBandeiras < arrBandeiras.size(); iContBandeiras++) {
                auxBandeira = arrBandeiras.get(iContBandeiras);

                // The brand code travels as text, because it comes back as the ITEM_RETORNO string
                // read in onActivityResult.
                arrListaSelecao.add(new ObjetoListaSelecao(String.valueOf(auxBandeira.iCdBandeira),
                        auxBandeira.sDsBandeira, false));
            }
        }

        Intent intActivity = new Intent(this, FrmExibirListaSelecao.class);

        intActivity.putExtra("CLASSE_RETORNO", FrmFiltroEstabelecimentos.class);

        intActivity.putExtra("DADOS_LISTA_SELECAO", arrListaSelecao);

        // The selection screen's answer is handled in onActivityResult under this same code, 25.
        startActivityForResult(intActivity, 25);
    }

    /**
     * <p>Descricao: Realiza o retorno da Task de listagem de bandeiras</p>
     *
     * @param bSucesso Se a execução foi feita com sucesso
     * @param arrParam Parâmetro(s) de retorno. Caso tenha sucesso, o parâmetro será um objeto com
     *                 um array das bandeiras . Se não, o parâmetro conterá a
     *                 string com a mensagem de retorno para apresentar para o usuário
     * @throws Exception em caso de algum erro na execução
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private void retornaTaskListaBandeiras(boolean bSucesso, Object[] arrParam) throws Exception {
        // On failure arrBandeiras stays null. The filter received is still restored below, but the
        // brand field cannot be set, since posicionaCampoTipoEstabelecimento does nothing without
        // a list.
        if (bSucesso) {
            // Recupera as bandeiras cadastradas
            arrBandeiras = (ArrayList<AuxBandeira>) arrParam[0];
        } else {
            new AlertaPadrao(this, null).abreDialogoPadrao(arrParam[0].toString(),
                    getString(R.string.atencao));
        }

        txtNomeFiltro.setText(dadosFiltroEstab.sDsNomeEstab);

        posicionaCampoTipoEstabelecimento(dadosFiltroEstab.iCdBandeira);

        // Code 0 means no brand, so sRetornoTipoCodigo stays empty and Localizar sends 0 again.
        if (dadosFiltroEstab.iCdBandeira != 0)
            sRetornoTipoCodigo = String.valueOf(dadosFiltroEstab.iCdBandeira);
    }

    /**
     * <p>Descricao: Realiza o posicionamento do campo tipo de estabelecimento de acordo com o código</p>
     *
     * @param iCodTipoSelected código do parâmetro selecionado
     * @throws Exception Caso ocorra algum erro na execução
     */
    private void posicionaCampoTipoEstabelecimento(int iCodTipoSelected) throws Exception {
        // Nothing changes when no brand was loaded or the code is not in the list. The field keeps
        // whatever text it had.
        if (arrBandeiras != null && arrBandeiras.size() > 0) {
            // Bandeira que está percorrida
            AuxBandeira auxBandeira;

            // Percorre o array de bandeiras para a exibição em tela
            for (int iContBandeiras = 0; iContBandeiras < arrBandeiras.size(); iContBandeiras++) {
                auxBandeira = arrBandeiras.get(iContBandeiras);

                // Trata o preenchimento da bandeira de acordo com o código selecionado anteriormente
                if (auxBandeira.iCdBandeira == iCodTipoSelected) {
                    txtTipoFiltro.setText(auxBandeira.sDsBandeira);
                    txtTipoFiltro.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

                    break;
                }
            }
        }
    }

    /**
     * <p>Descricao: Realiza a execução do clique de localizar, retornando os dados do filtro
     * preenchido</p>
     */
    private void realizaCliqueLocalizar() throws Exception {
        // A new object is built here, so the filter received in obtemParametros is not modified.
        DadosFiltroEstab dadosFiltroEstab = new DadosFiltroEstab();

        dadosFiltroEstab.sDsNomeEstab = txtNomeFiltro.getText().toString().trim();
        // The postal code is always sent blank from this screen.
        dadosFiltroEstab.sDsCEP = "";

        // An empty code maps to 0, the same "no brand" value used when the filter is restored.
        if(sRetornoTipoCodigo.trim().isEmpty()) {
            dadosFiltroEstab.iCdBandeira = 0;
        }
        else {
            dadosFiltroEstab.iCdBandeira = Integer.parseInt(sRetornoTipoCodigo);
        }

        Intent intActivity = new Intent(this, FrmPrincipal.class);

        // The caller reads the filter back under ITEM_RETORNO_FILTRO_ESTAB.
        intActivity.putExtra("ITEM_RETORNO_FILTRO_ESTAB", dadosFiltroEstab);

        Apoio.finalizaActivity(this, Activity.RESULT_OK, intActivity);
    }

}
