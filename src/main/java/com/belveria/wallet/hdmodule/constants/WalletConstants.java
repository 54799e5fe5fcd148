/*
 * Collects the string keys, numeric type codes, coin symbols and key affixes that the wallet
 * module shares, so that the code writing a stored or passed value and the code reading it use the
 * same literal. Nothing here is computed at run time; every member is a compile-time constant.
 */
package com.belveria.wallet.hdmodule.constants;

/**
 * wallet module constants
 */

public class WalletConstants {

    /**
     * Joined in front of a BTC address to form a preference key. BlockchainProto.getUnspentOutputs
     * reads that key and falls back to the bare address when the stored value is empty.
     */
    public static final String BTC_CHILD_LIST_PREFIX = "prefix_btc_child_list_";

    //wallet home constants
    public static final String HOME_WALLET_NAME = "home_wallet_name";
    public static final String HOME_WALLET_TYPE = "home_wallet_type";
    public static final String HOME_WALLET_ADDRESS = "home_wallet_address";
    public static final String HOME_WALLET_ICON_ID = "home_wallet_icon_id";
    /**
     * Every key string in this class is distinct from every other, so two of them used in the same
     * key space never overwrite each other.
     */
    public static final String DELETE_FROM_BTC_MANAGE_PAGE = "delete_from_btc_manage_page";
    public static final String DELETE_FROM_ETH_MANAGE_PAGE = "delete_from_eth_manage_page";
    public static final String CHANGE_WITNESS_MANAGE_PAGE = "change_witness_manage_page";

    //default
    public static final String SAMPLE_ETH_ADDRESS = "0x0000000000000000000000000000000000000001";

    /**
     * The KIND and MODE groups both reuse the values 0 and 1, so a bare int cannot tell which
     * group it came from; the reader must already know which field it holds.
     */
    public class TypeCode {
        public static final int KIND_ZERO = 0;
        public static final int KIND_ONE = 1;
        public static final int MODE_ZERO = 0;
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;
    }

    //send constants
    public static final String TO_ADDRESS = "to_address";
    public static final String TRANSFER_AMOUNT = "transfer_amount";
    public static final String FEE = "fee";
    public static final String GAS_PRICE = "gas_price";
    public static final String GAS_LIMIT = "gas_limit";

    public static final String MNEMONIC_LIST = "mnemonic_list";
    public static final String BTC_WALLET = "btc_wallet";
    public static final String ETH_WALLET = "eth_wallet";

    public static final String WALLET_ID = "wallet_id";
    public static final String NEW_WALLET_NAME = "new_wallet_name";
    public static final String NEW_WALLET_PASS_HINT = "new_wallet_pass_hint";

    public static final String WALLET_ICON_ID = "wallet_icon_id";
    public static final String WALLET_NAME = "wallet_name";
    public static final String WALLET_ADDRESS = "wallet_address";
    public static final String CONTRACT_ADDRESS = "contract_address";
    public static final String TRADE_HASH = "trade_hash";
    public static final String COIN_NAME = "coin_name";
    public static final String COIN_AMOUNT = "coin_amount";
    public static final String DECIMAL = "decimal";
    public static final String TX_RESULT = "tx_result";
    public static final String COIN_RATE = "coin_rate";
    public static final String COIN_SYMBOL = "coin_symbol";
    public static final String NOTE_DATA = "note_data";
    public static final String IS_ERC20 = "is_erc20";

    /**
     * The symbols are upper-case tickers, and SMART_APPLICATION_CHAIN_NAME is the written-out name
     * that goes with SAC_SYMBOL.
     */
    public class CoinType {
        public static final String ETH_SYMBOL = "ETH";
        public static final String BTC_SYMBOL = "BTC";
        public static final String EOS_SYMBOL = "EOS";
        public static final String SAC_SYMBOL = "SAC";//Smart Application Chain
        public static final String SMART_APPLICATION_CHAIN_NAME = "SmartApplicationChain";
    }

    /**
     * Both values begin with an underscore so they can be joined after another key part, one for
     * the selected BTC address and one for the selected ETH address.
     */
    public class SelectedAddressSuffix {
        public static final String BTC_SELECTED_ADDRESS_SUFFIX = "_btc_selected_address";
        public static final String ETH_SELECTED_ADDRESS_SUFFIX = "_eth_selected_address";
    }

    /**
     * Zero, the first position in any zero-based index.
     */
    public class DefaultIndex {
        public static final int DEFAULT_INDEX = 0;
    }

    public static final String WALLET_TYPE = "wallet_type";

    public static final String BACK_UP_MNEMONIC = "back_up_mnemonic";
    public static final String PRIVATE_KEY = "private_key";
    public static final String KEY_STORE = "key_store";

    public static final String ETH_TRANSACTION_ENTITY = "eth_transaction_entity";


    public static final String POSITION = "position";

    public static final String HAS_ALREADY_CREATED_WALLET = "has_already_created_wallet";
}
