package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.rlp.RlpDecoder;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Ethereum side of the HD wallet (server-api.md §6.1, §6.3): the JSON-RPC node that web3j calls
 * (Infura mainnet and rinkeby: eth_getTransactionCount, eth_sendRawTransaction) and Etherscan
 * (mainnet and rinkeby: account balance, txlist and tokentx, proxy eth_sendRawTransaction). Each
 * network keeps a small ledger of its own: ether and nonce per address, balances in the ERC-20
 * contracts of data.json (erc20Tokens), and the transactions it accepted, each in a block of its own.
 * A signed raw transaction is decoded (RLP), its sender recovered from the signature, its chain id,
 * nonce, gas and funds checked; a transfer(address,uint256) call to a known contract moves tokens.
 * For tests and demos, on a host of the network meant: /standin/eth/fund?address=A&value=WEI gives A
 * ether, /standin/eth/fund?address=A&contract=C&value=UNITS gives A tokens (in the token's smallest
 * unit), both from the stand-in's faucet; /standin/eth/mine?blocks=N adds N empty blocks.
 */
final class EthereumArea implements Routes.Area {

    /** Gas of a plain transfer, and the part of it every transaction pays. */
    private static final BigInteger TX_GAS = BigInteger.valueOf(21_000);
    /** Gas a token contract's transfer takes beyond the transaction's own. */
    private static final BigInteger TOKEN_TRANSFER_GAS = BigInteger.valueOf(30_000);
    /** The selector of transfer(address,uint256). */
    private static final String TRANSFER = "a9059cbb";
    private static final String JSON = "application/json; charset=utf-8";

    /** A refused transaction or request: a JSON-RPC error for the node, a NOTOK status for Etherscan. */
    static final class Rejected extends RuntimeException {
        final int code;

        Rejected(int code, String message) {
            super(message);
            this.code = code;
        }

        Rejected(String message) {
            this(-32000, message);
        }
    }

    private static final class Tx {
        String hash;
        long block;
        long time;
        String blockHash;
        BigInteger nonce;
        String from;
        String to;
        BigInteger value = BigInteger.ZERO;
        BigInteger gas;
        BigInteger gasPrice;
        BigInteger gasUsed;
        String input;
        boolean failed;
        /** The token transfer the transaction made, if any: contract, holders and amount. */
        String tokenContract;
        String tokenFrom;
        String tokenTo;
        BigInteger tokenValue;
    }

    /** One network's ledger. */
    static final class Network {
        final String name;
        final long chainId;
        long block;
        final String faucet;
        final Map<String, BigInteger> wei = new HashMap<>();
        final Map<String, BigInteger> nonces = new HashMap<>();
        /** Token balances by contract, then holder. */
        final Map<String, Map<String, BigInteger>> tokens = new HashMap<>();
        final List<Tx> txs = new ArrayList<>();

        Network(String name, long chainId, long block) {
            this.name = name;
            this.chainId = chainId;
            this.block = block;
            byte[] faucet = new byte[20];
            new SecureRandom().nextBytes(faucet);
            this.faucet = Numeric.toHexString(faucet);
        }

        BigInteger balance(String address) {
            return wei.getOrDefault(address, BigInteger.ZERO);
        }

        BigInteger tokenBalance(String contract, String address) {
            return tokens.getOrDefault(contract, Collections.<String, BigInteger>emptyMap()).getOrDefault(address, BigInteger.ZERO);
        }

        BigInteger nonce(String address) {
            return nonces.getOrDefault(address, BigInteger.ZERO);
        }

        void addTokens(String contract, String address, BigInteger amount) {
            tokens.computeIfAbsent(contract, c -> new HashMap<>()).put(address, tokenBalance(contract, address).add(amount));
        }
    }

    private final Network mainnet = new Network("mainnet", 1, 18_000_000);
    private final Network rinkeby = new Network("rinkeby", 4, 11_000_000);

    @Override
    public void register(Routes routes) {
        routes.open("/v3/*", this::node);
        routes.open("/api", call -> json(etherscan(call)));
        routes.open("/standin/eth/fund", this::fund);
        routes.open("/standin/eth/mine", this::mine);
    }

    /**
     * The network a host stands for: the rinkeby hosts of Infura and Etherscan and the wallet
     * backend's test host (whose app reads rinkeby's Etherscan) are the testnet; every other host
     * is mainnet.
     */
    Network network(String host) {
        switch (host.replaceAll(":\\d+$", "")) {
            case "rinkeby.infura.io":
            case "api-rinkeby.etherscan.io":
            case "wallet.testhost.example":
                return rinkeby;
            default:
                return mainnet;
        }
    }

    /** An address as the ledger keys it: "0x" and 40 lower-case hex digits; the app may send it without "0x". */
    static String address(String text) {
        String hex = Numeric.cleanHexPrefix(text == null ? "" : text.trim());
        if (!hex.matches("[0-9a-fA-F]{40}")) {
            throw new Rejected(-32602, "Invalid address format");
        }
        return "0x" + hex.toLowerCase();
    }

    /** The erc20Tokens entry of a contract, or null for a contract the stand-in doesn't know. */
    static JsonObject token(String contract) {
        for (JsonElement element : StandIn.data().getAsJsonArray("erc20Tokens")) {
            JsonObject token = element.getAsJsonObject();
            if (token.get("contract").getAsString().equalsIgnoreCase(contract)) {
                return token;
            }
        }
        return null;
    }

    /** The data file's coin of a name (or coinId), or null. */
    static JsonObject coin(String nameOrId) {
        for (JsonElement element : StandIn.data().getAsJsonArray("coins")) {
            JsonObject coin = element.getAsJsonObject();
            if (coin.get("coinName").getAsString().equalsIgnoreCase(nameOrId) || coin.get("coinId").getAsString().equals(nameOrId)) {
                return coin;
            }
        }
        return null;
    }

    private static Call.Raw json(Object reply) {
        return new Call.Raw(200, JSON, Json.GSON.toJson(reply));
    }

    private static Map<String, Object> rpcReply(JsonElement id, Object result, Rejected error) {
        Map<String, Object> reply = Json.obj("jsonrpc", "2.0", "id", id);
        if (error == null) {
            reply.put("result", result);
        } else {
            reply.put("error", Json.obj("code", error.code, "message", error.getMessage()));
        }
        return reply;
    }

    /** The JSON-RPC node (POST /v3/PROJECT_ID): the methods web3j sends for the app. */
    private Object node(Call call) {
        Network net = network(call.host);
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(rpcReply(null, null, new Rejected(-32700, "parse error")));
        }
        JsonElement id = request.get("id");
        String method = request.has("method") ? request.get("method").getAsString() : "";
        JsonArray params = request.has("params") ? request.getAsJsonArray("params") : new JsonArray();
        try {
            String first = params.size() > 0 ? params.get(0).getAsString() : "";
            switch (method) {
                case "eth_getTransactionCount":
                    return json(rpcReply(id, Numeric.encodeQuantity(net.nonce(address(first))), null));
                case "eth_sendRawTransaction":
                    return json(rpcReply(id, send(net, first), null));
                default:
                    System.out.println("[stand-in] Ethereum node: no method " + method);
                    throw new Rejected(-32601, "the method " + method + " does not exist/is not available");
            }
        } catch (Rejected rejected) {
            return json(rpcReply(id, null, rejected));
        }
    }

    /** Etherscan's /api?module=...&action=...; errors answer status "0" as Etherscan does. */
    private Object etherscan(Call call) {
        Network net = network(call.host);
        String action = call.param("module") + "." + call.param("action");
        if (action.equals("proxy.eth_sendRawTransaction")) {
            try {
                return rpcReply(new JsonPrimitive(1), send(net, call.param("hex")), null);
            } catch (Rejected rejected) {
                return rpcReply(new JsonPrimitive(1), null, rejected);
            }
        }
        try {
            switch (action) {
                case "account.balance":
                    return Json.obj("status", "1", "message", "OK", "result", net.balance(address(call.param("address"))).toString());
                case "account.txlist":
                    return transactions(call, net, false);
                case "account.tokentx":
                    return transactions(call, net, true);
                default:
                    return Json.obj("status", "0", "message", "NOTOK", "result", "Error! Missing Or invalid Module or Action name");
            }
        } catch (Rejected rejected) {
            return Json.obj("status", "0", "message", "NOTOK", "result", "Error! " + rejected.getMessage());
        }
    }

    /**
     * txlist (the address's transactions) or tokentx (its token transfers, of one contract when
     * contractaddress is given), in the block range, sorted, one page (page from 1, offset rows).
     */
    private Object transactions(Call call, Network net, boolean tokens) {
        String address = address(call.param("address"));
        String contract = call.param("contractaddress").trim().isEmpty() ? "" : address(call.param("contractaddress"));
        long start = longParam(call, "startblock", 0);
        long end = longParam(call, "endblock", Long.MAX_VALUE);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Tx tx : net.txs) {
            boolean mine = tokens
                    ? tx.tokenContract != null && (contract.isEmpty() || contract.equals(tx.tokenContract))
                    && (address.equals(tx.tokenFrom) || address.equals(tx.tokenTo))
                    : address.equals(tx.from) || address.equals(tx.to);
            if (mine && tx.block >= start && tx.block <= end) {
                rows.add(tokens ? tokenRow(net, tx) : row(net, tx));
            }
        }
        if (call.param("sort").equals("desc")) {
            Collections.reverse(rows);
        }
        int page = call.intParam("page", 0);
        int offset = call.intParam("offset", 0);
        if (page > 0 && offset > 0) {
            int from = (int) Math.min((long) (page - 1) * offset, rows.size());
            rows = rows.subList(from, Math.min(from + offset, rows.size()));
        }
        return rows.isEmpty() ? Json.obj("status", "0", "message", "No transactions found", "result", rows)
                : Json.obj("status", "1", "message", "OK", "result", rows);
    }

    private static long longParam(Call call, String name, long fallback) {
        try {
            return Long.parseLong(call.param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> row(Network net, Tx tx) {
        return Json.obj("blockNumber", "" + tx.block, "timeStamp", "" + tx.time, "hash", tx.hash,
                "nonce", tx.nonce.toString(), "blockHash", tx.blockHash, "transactionIndex", "0",
                "from", tx.from, "to", tx.to, "value", tx.value.toString(), "gas", tx.gas.toString(),
                "gasPrice", tx.gasPrice.toString(), "isError", tx.failed ? "1" : "0",
                "txreceipt_status", tx.failed ? "0" : "1", "input", tx.input, "contractAddress", "",
                "cumulativeGasUsed", tx.gasUsed.toString(), "gasUsed", tx.gasUsed.toString(),
                "confirmations", "" + (net.block - tx.block + 1));
    }

    private static Map<String, Object> tokenRow(Network net, Tx tx) {
        JsonObject token = token(tx.tokenContract);
        JsonObject coin = coin(token.get("coinName").getAsString());
        return Json.obj("blockNumber", "" + tx.block, "timeStamp", "" + tx.time, "hash", tx.hash,
                "nonce", tx.nonce.toString(), "blockHash", tx.blockHash, "from", tx.tokenFrom,
                "contractAddress", tx.tokenContract, "to", tx.tokenTo, "value", tx.tokenValue.toString(),
                "tokenName", coin.get("engDesc").getAsString(), "tokenSymbol", coin.get("coinName").getAsString(),
                "tokenDecimal", coin.get("decimals").getAsString(), "transactionIndex", "0",
                "gas", tx.gas.toString(), "gasPrice", tx.gasPrice.toString(), "gasUsed", tx.gasUsed.toString(),
                "cumulativeGasUsed", tx.gasUsed.toString(), "input", "deprecated",
                "confirmations", "" + (net.block - tx.block + 1));
    }

    /**
     * Decodes a signed raw transaction, checks it against the ledger and records it in a new block;
     * answers its hash. A token transfer that can't be made (too few tokens, another call, ether
     * sent along, too little gas) is mined as failed: it pays for its gas and moves nothing.
     */
    private String send(Network net, String hex) {
        String clean = Numeric.cleanHexPrefix(hex == null ? "" : hex.trim());
        if (!clean.matches("([0-9a-fA-F]{2})+")) {
            throw new Rejected("invalid raw transaction: not hex");
        }
        byte[] raw = Numeric.hexStringToByteArray(clean);
        List<RlpType> fields;
        try {
            fields = ((RlpList) RlpDecoder.decode(raw).getValues().get(0)).getValues();
        } catch (RuntimeException e) {
            throw new Rejected("rlp: cannot decode the transaction");
        }
        byte[][] f = new byte[fields.size()][];
        for (int i = 0; i < f.length; i++) {
            if (!(fields.get(i) instanceof RlpString)) {
                throw new Rejected("rlp: a transaction field is a list");
            }
            f[i] = ((RlpString) fields.get(i)).getBytes();
        }
        if (f.length != 9 || (f[3].length != 0 && f[3].length != 20)) {
            throw new Rejected("rlp: not a signed transaction (nonce, gasPrice, gas, to, value, data, v, r, s)");
        }
        String hash = Numeric.toHexString(Hash.sha3(raw));
        for (Tx known : net.txs) {
            if (known.hash.equals(hash)) {
                throw new Rejected("already known");
            }
        }
        Tx tx = new Tx();
        tx.hash = hash;
        tx.from = sender(net, fields, f);
        tx.nonce = uint(f[0]);
        tx.gasPrice = uint(f[1]);
        tx.gas = uint(f[2]);
        tx.to = f[3].length == 0 ? "" : Numeric.toHexString(f[3]);
        tx.value = uint(f[4]);
        tx.input = Numeric.toHexString(f[5]);
        BigInteger expected = net.nonce(tx.from);
        if (tx.nonce.compareTo(expected) != 0) {
            throw new Rejected(tx.nonce.compareTo(expected) < 0 ? "nonce too low"
                    : "nonce too high: the stand-in queues no transaction (next nonce " + expected + ")");
        }
        BigInteger intrinsic = TX_GAS;
        for (byte b : f[5]) {
            intrinsic = intrinsic.add(BigInteger.valueOf(b == 0 ? 4 : 16));
        }
        if (tx.gas.compareTo(intrinsic) < 0) {
            throw new Rejected("intrinsic gas too low");
        }
        if (tx.to.isEmpty()) {
            throw new Rejected("contract creation isn't supported by the stand-in");
        }
        if (net.balance(tx.from).compareTo(tx.value.add(tx.gas.multiply(tx.gasPrice))) < 0) {
            throw new Rejected("insufficient funds for gas * price + value");
        }
        tx.gasUsed = intrinsic;
        if (token(tx.to) != null) {
            tx.gasUsed = intrinsic.add(TOKEN_TRANSFER_GAS).min(tx.gas);
            boolean transfer = f[5].length == 68 && Numeric.toHexStringNoPrefix(Arrays.copyOfRange(f[5], 0, 4)).equals(TRANSFER)
                    && tx.value.signum() == 0 && tx.gas.compareTo(intrinsic.add(TOKEN_TRANSFER_GAS)) >= 0;
            BigInteger amount = transfer ? uint(Arrays.copyOfRange(f[5], 36, 68)) : BigInteger.ZERO;
            tx.failed = !transfer || net.tokenBalance(tx.to, tx.from).compareTo(amount) < 0;
            if (!tx.failed) {
                tokenTransfer(net, tx, tx.to, tx.from, Numeric.toHexString(Arrays.copyOfRange(f[5], 16, 36)), amount);
            }
        }
        BigInteger spent = tx.gasUsed.multiply(tx.gasPrice).add(tx.failed ? BigInteger.ZERO : tx.value);
        net.wei.put(tx.from, net.balance(tx.from).subtract(spent));
        if (!tx.failed && token(tx.to) == null) {
            net.wei.put(tx.to, net.balance(tx.to).add(tx.value));
        }
        net.nonces.put(tx.from, expected.add(BigInteger.ONE));
        record(net, tx);
        System.out.println("[stand-in] ETH " + net.name + " " + hash + (tx.failed ? " (failed)" : "") + " in block " + tx.block);
        return hash;
    }

    /** The sender, recovered from the signature (v 27/28, or EIP-155 with the network's chain id). */
    private static String sender(Network net, List<RlpType> fields, byte[][] f) {
        BigInteger v = uint(f[6]);
        List<RlpType> unsigned = new ArrayList<>(fields.subList(0, 6));
        if (v.compareTo(BigInteger.valueOf(35)) >= 0) {
            BigInteger chainId = v.subtract(BigInteger.valueOf(35)).shiftRight(1);
            if (chainId.longValue() != net.chainId) {
                throw new Rejected("invalid chain id " + chainId + ": " + net.name + " is " + net.chainId);
            }
            unsigned.add(RlpString.create(chainId));
            unsigned.add(RlpString.create(new byte[0]));
            unsigned.add(RlpString.create(new byte[0]));
            v = v.subtract(chainId.shiftLeft(1)).subtract(BigInteger.valueOf(8));
        }
        if (v.intValue() != 27 && v.intValue() != 28) {
            throw new Rejected("invalid signature: v is " + uint(f[6]));
        }
        try {
            Sign.SignatureData signature = new Sign.SignatureData((byte) v.intValue(),
                    Numeric.toBytesPadded(uint(f[7]), 32), Numeric.toBytesPadded(uint(f[8]), 32));
            return "0x" + Keys.getAddress(Sign.signedMessageToKey(RlpEncoder.encode(new RlpList(unsigned)), signature));
        } catch (Exception e) {
            throw new Rejected("invalid sender: " + e.getMessage());
        }
    }

    private static BigInteger uint(byte[] bytes) {
        return new BigInteger(1, bytes);
    }

    private static void tokenTransfer(Network net, Tx tx, String contract, String from, String to, BigInteger amount) {
        if (!from.equals(net.faucet)) {
            net.addTokens(contract, from, amount.negate());
        }
        net.addTokens(contract, to, amount);
        tx.tokenContract = contract;
        tx.tokenFrom = from;
        tx.tokenTo = to;
        tx.tokenValue = amount;
    }

    /** Puts a transaction in a new block. */
    private static void record(Network net, Tx tx) {
        tx.block = ++net.block;
        tx.time = System.currentTimeMillis() / 1000;
        tx.blockHash = Numeric.toHexString(Hash.sha3((net.name + " block " + tx.block).getBytes(StandardCharsets.UTF_8)));
        net.txs.add(tx);
    }

    /**
     * /standin/eth/fund?address=A&value=WEI, or with contract=C and value in the token's smallest
     * unit: the faucet (which holds any amount) sends it; answers the transaction as txlist shows it.
     */
    private Object fund(Call call) {
        Network net = network(call.host);
        try {
            String address = address(call.param("address"));
            BigInteger value;
            try {
                value = new BigInteger(call.param("value").trim());
            } catch (NumberFormatException e) {
                value = BigInteger.ZERO;
            }
            if (value.signum() <= 0) {
                throw new Rejected("value must be a positive whole number (wei, or the token's smallest unit)");
            }
            Tx tx = new Tx();
            tx.from = net.faucet;
            tx.nonce = net.nonce(net.faucet);
            tx.gasPrice = BigInteger.ZERO;
            tx.input = "0x";
            if (call.param("contract").trim().isEmpty()) {
                tx.to = address;
                tx.value = value;
                tx.gas = TX_GAS;
                net.wei.put(address, net.balance(address).add(value));
            } else {
                tx.to = address(call.param("contract"));
                if (token(tx.to) == null) {
                    throw new Rejected("unknown token contract " + tx.to + " (see erc20Tokens in data.json)");
                }
                tx.input = "0x" + TRANSFER + Numeric.toHexStringNoPrefixZeroPadded(Numeric.toBigInt(address), 64)
                        + Numeric.toHexStringNoPrefixZeroPadded(value, 64);
                tx.gas = TX_GAS.add(TOKEN_TRANSFER_GAS);
                tokenTransfer(net, tx, tx.to, net.faucet, address, value);
            }
            tx.gasUsed = tx.gas;
            tx.hash = Numeric.toHexString(Hash.sha3((net.name + " fund " + net.txs.size() + " " + tx.to + " " + address + " " + value)
                    .getBytes(StandardCharsets.UTF_8)));
            net.nonces.put(net.faucet, tx.nonce.add(BigInteger.ONE));
            record(net, tx);
            return json(row(net, tx));
        } catch (Rejected rejected) {
            return new Call.Raw(400, "text/plain; charset=utf-8", rejected.getMessage());
        }
    }

    /** /standin/eth/mine?blocks=N: N empty blocks, so confirmations grow; answers the latest block number. */
    private Object mine(Call call) {
        Network net = network(call.host);
        int blocks = call.intParam("blocks", 1);
        if (blocks < 1 || blocks > 1000) {
            return new Call.Raw(400, "text/plain; charset=utf-8", "blocks must be from 1 to 1000");
        }
        net.block += blocks;
        return json(Json.obj("network", net.name, "blockNumber", net.block));
    }
}
