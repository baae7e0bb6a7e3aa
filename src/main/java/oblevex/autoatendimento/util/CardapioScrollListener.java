package oblevex.autoatendimento.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.java.Oblevex;

/**
 * Classe utilizada para converter os eventos de scroll do RecyclerView para comunicar na lógica da classe
 * ou em classes externas através do método de interface IComunicação Geral
 */
public class CardapioScrollListener extends RecyclerView.OnScrollListener {

    private ArrayList<Cardapio> arrCardapio;
    private ArrayList<Cardapio> arrCardapioProdutos = null;
    private ArrayList<Cardapio> arrCardapioPromocao = null;

    private LinearLayoutManager linearLayoutManager;
    private IComunicacaoGeral comunicacaoGeral;
    private Context context;

    /**
     * Set through clicouPelaTab while a tab click scrolls the list, so that scroll is not reported
     * back. It is cleared at the next idle state.
     */
    private boolean bCliqueViaTab = false;

    public CardapioScrollListener(Context context, LinearLayoutManager linearLayoutManager, ArrayList<Cardapio> arrCard, IComunicacaoGeral comunicaListener) {
        this.linearLayoutManager = linearLayoutManager;
        this.comunicacaoGeral = comunicaListener;
        this.arrCardapio = arrCard;
        this.context = context;

        // Promotions are split out only when the first menu is named "Promoções". A promotions
        // menu in any other position leaves existeCardapioPromocao false. arrCard must not be
        // null.
        if ((arrCardapio.size() > 0) && (arrCardapio.get(0).sDescCardapio.equals("Promoções"))) {
            divideProdutosPromocao();
        }
    }

    /**
     * Método de identificação de estado do scroll
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        try {
            /**
             * Testa se o evento de scroll está sendo causado por clique na seleção de tabs
             */
            if (!bCliqueViaTab) {
                /**
                 * Pega a posição dos itens exibidos
                 */
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

                    if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                        int index = retornaPosicaoCardapioProduto(firstVisiblePosition);

                        /**
                         * Caso exista o tipo de Cardapio "Promoções", identifica se o item visualizado condiz com a sua área
                         */
                        if (existeCardapioPromocao()) {
                            // Positions 0 and 1 form the promotions area, matching the offset of 2
                            // used in retornaPosicaoCardapioProduto. The boolean says whether the
                            // list has scrolled past them.
                            if (firstVisiblePosition >= 2) {
                                comunicacaoGeral.comunicaGeral(getClass(), 0, true, true);
                            } else {
                                comunicacaoGeral.comunicaGeral(getClass(), 0, true, false);
                            }
                        }

                        /**
                         * Comunica a classe mãe da posição
                         * index = Índice para seleção na lista de tabs de cardápio
                         * Número inteiro que determina a posição de um item no RecyclerView
                         */
                        comunicacaoGeral.comunicaGeral(getClass(), 0, true, index);
                    }
                }
            } else {
                /**
                 * Evento causado por clique. Desliga Flag de clique
                 */
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    clicouPelaTab(false);
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
        }
    }

    /**
     * Método chamado quando o RecyclerView receber algum evento de scroll
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    /**
     * Retorna o índice para seleção na lista de tabs de cardápio
     * Número inteiro que determina a posição de um item no RecyclerView
     */
    private int retornaPosicaoCardapioProduto(int posicao) {
        // Returns -1 for an empty list. A position beyond every menu gives the last index.
        int index = -1;
        int totalPosicaoCardapio = 0;

        /**
         * Caso exista o tipo de Cardapio "Promoções", ele é considerado para o cálculo na iteração
         */
        if (existeCardapioPromocao()) {
            // The promotions area takes two rows before the first product menu. When it exists,
            // indexes refer to arrCardapioProdutos, not arrCardapio.
            totalPosicaoCardapio = 2;
        }

        for (int i = 0; i < arrCardapio.size(); i++) {
            // Each menu takes one header row plus one row per product. For example, with no
            // promotions and menus of 3 and 5 products, positions 0 to 3 give 0 and positions 4 to
            // 9 give 1.
            totalPosicaoCardapio += (existeCardapioPromocao() ? arrCardapioProdutos.get(i) : arrCardapio.get(i)).arrProdutos.size() + 1;

            index = i;

            if (totalPosicaoCardapio > posicao) {
                break;
            }
        }

        return index;
    }

    /**
     * Método utilizado para marcar, por flag, que a abstração de click na Tab se originou seleção e atualização
     * do RecyclerView.
     */
    public void clicouPelaTab(boolean bStatus) {
        this.bCliqueViaTab = bStatus;
    }

    /**
     * Separa em duas listas o tipo de Cardapio "Promoções" e os outros cardápio.
     */
    private void divideProdutosPromocao() {
        arrCardapioPromocao = new ArrayList<>();
        arrCardapioProdutos = new ArrayList<>();

        for (Cardapio cardapio : arrCardapio) {
            if (cardapio.sDescCardapio.equals("Promoções")) {
                arrCardapioPromocao.add(cardapio);
            } else {
                arrCardapioProdutos.add(cardapio);
            }
        }
    }

    /**
     * Método que indica se no cardápio existe o tipo "Promoções"
     *
     * @return Retorna true caso exista e false caso não
     */
    public boolean existeCardapioPromocao() {
        return ((arrCardapioPromocao != null) && (arrCardapioPromocao.size() > 0));
    }
}
