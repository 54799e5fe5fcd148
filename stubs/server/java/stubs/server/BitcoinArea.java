/*
 * Imitates blockchain.info's address, transaction, block and pushtx endpoints over an in-memory
 * chain for each network, held in Chain and picked by the request's host. pushtx and the fund
 * route both pass a transaction through accept, which checks its inputs against Chain.unspent and
 * their signatures. record then moves the spent outputs out of Chain.unspent, adds the new ones,
 * and opens a block. The query routes only read these same maps.
 */
package stubs.server;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutPoint;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.Utils;
import org.bitcoinj.core.VarInt;
import org.bitcoinj.core.VerificationException;
import org.bitcoinj.crypto.TransactionSignature;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.params.TestNet3Params;
import org.bitcoinj.script.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * blockchain.info and testnet.blockchain.info (server-api.md §6.2) as the HD wallet's BTC screens
 * call them: unspent outputs, address summaries and their transactions, one transaction, the latest
 * block, and the broadcast of a signed transaction (pushtx). Each host keeps a small chain of its
 * own: the transactions it accepted, their unspent outputs, and a block for each accepted
 * transaction, so a transaction's confirmations grow as later ones come.
 * For tests and demos, on the host of the network meant: /standin/btc/fund?address=A&satoshi=N pays
 * N satoshi to A from the stand-in's faucet (a signed transaction like any other), and
 * /standin/btc/mine?blocks=N adds N empty blocks.
 */
final class BitcoinArea implements Routes.Area {

    /** What the faucet holds at the start on each network: all the coins there will ever be. */
    private static final long FAUCET_SATOSHI = 21_000_000L * 100_000_000L;
    /** The most transactions a rawaddr page holds, as on blockchain.info. */
    private static final int MAX_PAGE = 50;
    private static final String JSON = "application/json; charset=utf-8";

    /** A refused request, answered as blockchain.info does: an HTTP error with a line of text. */
    private static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Tx {
        final String hash;
        final int size;
        final long txIndex;
        final long time = System.currentTimeMillis() / 1000;
        final List<Input> inputs = new ArrayList<>();
        final List<Output> outputs = new ArrayList<>();
        int blockHeight;

        Tx(String hash, int size, long txIndex) {
            this.hash = hash;
            this.size = size;
            this.txIndex = txIndex;
        }
    }

    private static final class Input {
        final Output prevOut;
        final byte[] script;

        Input(Output prevOut, byte[] script) {
            this.prevOut = prevOut;
            this.script = script;
        }
    }

    private static final class Output {
        final Tx tx;
        final int n;
        final long value;
        final byte[] script;
        /** The address the script pays, or null for a script that pays none. */
        final String address;
        boolean spent;

        Output(Tx tx, int n, long value, byte[] script, String address) {
            this.tx = tx;
            this.n = n;
            this.value = value;
            this.script = script;
            this.address = address;
        }

        String key() {
            return tx.hash + ":" + n;
        }
    }

    private static final class Block {
        final int height;
        final String hash;
        final long time = System.currentTimeMillis() / 1000;
        final List<Long> txIndexes = new ArrayList<>();

        Block(int height, String hash) {
            this.height = height;
            this.hash = hash;
        }
    }

    private static final class Chain {
        final NetworkParameters params;
        final ECKey faucet = new ECKey();
        final Map<String, Tx> txs = new LinkedHashMap<>();
        /** Unspent outputs by "hash:n". */
        final Map<String, Output> unspent = new LinkedHashMap<>();
        final List<Block> blocks = new ArrayList<>();
        long nextTxIndex = 1;
        /** The faucet's own unspent output, which the next funding spends. */
        String faucetOutput;

        Chain(NetworkParameters params) {
            this.params = params;
        }

        Block tip() {
            return blocks.get(blocks.size() - 1);
        }
    }

    private final Chain main = newChain(MainNetParams.get(), 800_000);
    private final Chain test = newChain(TestNet3Params.get(), 2_500_000);

    @Override
    public void register(Routes routes) {
        routes.open("/unspent", answer(this::unspent));
        routes.open("/multiaddr", answer(this::multiAddress));
        routes.open("/rawaddr/*", answer(this::rawAddress));
        routes.open("/rawtx/*", answer(this::rawTransaction));
        routes.open("/latestblock", answer(call -> blockJson(chain(call).tip())));
        routes.open("/pushtx", answer(this::push));
        routes.open("/standin/btc/fund", answer(this::fund));
        routes.open("/standin/btc/mine", answer(this::mine));
    }

    /** Sends a handler's value as JSON, and a refusal as an HTTP error with its text. */
    private static Routes.Handler answer(Routes.Handler handler) {
        return call -> {
            try {
                Object reply = handler.handle(call);
                return reply instanceof Call.Raw ? reply : new Call.Raw(200, JSON, Json.GSON.toJson(reply));
            } catch (Refused refused) {
                return new Call.Raw(refused.status, "text/plain; charset=utf-8", refused.getMessage());
            }
        };
    }

    /** testnet.blockchain.info is the test network; every other host the main one. */
    private Chain chain(Call call) {
        return call.host.replaceAll(":\\d+$", "").equals("testnet.blockchain.info") ? test : main;
    }

    private Chain newChain(NetworkParameters params, int startHeight) {
        Chain chain = new Chain(params);
        Transaction coinbase = new Transaction(params);
        coinbase.addInput(new TransactionInput(params, coinbase, new byte[]{3, (byte) startHeight, (byte) (startHeight >> 8), (byte) (startHeight >> 16)}));
        // The whole faucet amount sits in one coinbase output that fund can spend at once, whereas
        // on Bitcoin a coinbase output can't be spent until it has 100 confirmations.
        coinbase.addOutput(Coin.valueOf(FAUCET_SATOSHI), chain.faucet.toAddress(params));
        chain.blocks.add(new Block(startHeight - 1, Sha256Hash.ZERO_HASH.toString()));
        Tx genesis = record(chain, coinbase, coinbase.bitcoinSerialize().length, Collections.<Input>emptyList());
        chain.faucetOutput = genesis.outputs.get(0).key();
        return chain;
    }

    /** The addresses of an "active" parameter, "a|b|c", each checked against the host's network. */
    private static Set<String> addresses(Chain chain, String active) {
        Set<String> addresses = new LinkedHashSet<>();
        for (String text : active.split("\\|")) {
            if (!text.trim().isEmpty()) {
                addresses.add(address(chain, text.trim()).toBase58());
            }
        }
        if (addresses.isEmpty()) {
            throw new Refused(500, "No addresses given");
        }
        return addresses;
    }

    private static Address address(Chain chain, String text) {
        try {
            // Only Base58 addresses are read, so a bech32 address is refused here as invalid,
            // whereas blockchain.info accepts bech32 addresses.
            return Address.fromBase58(chain.params, text);
        } catch (RuntimeException e) {
            throw new Refused(500, "Invalid Bitcoin Address: " + text);
        }
    }

    private Object unspent(Call call) {
        Chain chain = chain(call);
        Set<String> addresses = addresses(chain, call.param("active"));
        List<Object> rows = new ArrayList<>();
        for (Output output : chain.unspent.values()) {
            if (addresses.contains(output.address)) {
                String valueHex = BigInteger.valueOf(output.value).toString(16);
                rows.add(Json.obj("tx_hash", Utils.HEX.encode(Sha256Hash.wrap(output.tx.hash).getReversedBytes()),
                        "tx_hash_big_endian", output.tx.hash, "tx_output_n", output.n,
                        "script", Utils.HEX.encode(output.script), "value", output.value,
                        "value_hex", valueHex.length() % 2 == 0 ? valueHex : "0" + valueHex,
                        "confirmations", chain.tip().height - output.tx.blockHeight + 1, "tx_index", output.tx.txIndex));
            }
        }
        return Json.obj("notice", "", "unspent_outputs", rows);
    }

    private Object multiAddress(Call call) {
        Chain chain = chain(call);
        List<Object> rows = new ArrayList<>();
        for (String address : addresses(chain, call.param("active"))) {
            rows.add(summary(address, transactionsOf(chain, address)));
        }
        return Json.obj("addresses", rows);
    }

    /** rawaddr/ADDRESS?limit=N&offset=M: the address's summary and a page of its transactions, newest first. */
    private Object rawAddress(Call call) {
        Chain chain = chain(call);
        Address address = address(chain, call.path.substring("/rawaddr/".length()));
        List<Tx> txs = transactionsOf(chain, address.toBase58());
        int limit = Math.max(0, Math.min(call.intParam("limit", MAX_PAGE), MAX_PAGE));
        int from = Math.min(Math.max(call.intParam("offset", 0), 0), txs.size());
        List<Object> page = new ArrayList<>();
        for (Tx tx : txs.subList(from, Math.min(from + limit, txs.size()))) {
            page.add(txJson(tx));
        }
        int unspent = 0;
        for (Output output : chain.unspent.values()) {
            unspent += address.toBase58().equals(output.address) ? 1 : 0;
        }
        Map<String, Object> reply = Json.obj("hash160", Utils.HEX.encode(address.getHash160()));
        reply.putAll(summary(address.toBase58(), txs));
        reply.put("n_unredeemed", unspent);
        reply.put("txs", page);
        return reply;
    }

    private Object rawTransaction(Call call) {
        Tx tx = chain(call).txs.get(call.path.substring("/rawtx/".length()).toLowerCase());
        if (tx == null) {
            throw new Refused(404, "Transaction not found");
        }
        return txJson(tx);
    }

    /** The transactions that pay to or spend from an address, newest first. */
    private static List<Tx> transactionsOf(Chain chain, String address) {
        List<Tx> txs = new ArrayList<>();
        for (Tx tx : chain.txs.values()) {
            boolean touches = false;
            for (Input input : tx.inputs) {
                touches |= address.equals(input.prevOut.address);
            }
            for (Output output : tx.outputs) {
                touches |= address.equals(output.address);
            }
            if (touches) {
                txs.add(0, tx);
            }
        }
        return txs;
    }

    private static Map<String, Object> summary(String address, List<Tx> txs) {
        long received = 0;
        long sent = 0;
        for (Tx tx : txs) {
            for (Input input : tx.inputs) {
                sent += address.equals(input.prevOut.address) ? input.prevOut.value : 0;
            }
            for (Output output : tx.outputs) {
                received += address.equals(output.address) ? output.value : 0;
            }
        }
        return Json.obj("address", address, "n_tx", txs.size(), "total_received", received,
                "total_sent", sent, "final_balance", received - sent);
    }

    private static Map<String, Object> txJson(Tx tx) {
        List<Object> inputs = new ArrayList<>();
        long in = 0;
        for (Input input : tx.inputs) {
            in += input.prevOut.value;
            inputs.add(Json.obj("prev_out", outputJson(input.prevOut), "script", Utils.HEX.encode(input.script)));
        }
        List<Object> outs = new ArrayList<>();
        long out = 0;
        for (Output output : tx.outputs) {
            out += output.value;
            outs.add(outputJson(output));
        }
        return Json.obj("hash", tx.hash, "time", tx.time, "block_height", tx.blockHeight, "size", tx.size,
                "fee", tx.inputs.isEmpty() ? 0 : in - out, "tx_index", tx.txIndex, "inputs", inputs, "out", outs);
    }

    private static Map<String, Object> outputJson(Output output) {
        return Json.obj("addr", output.address, "value", output.value, "n", output.n,
                "script", Utils.HEX.encode(output.script), "hash", output.tx.hash,
                "tx_index", output.tx.txIndex, "spent", output.spent);
    }

    private static Map<String, Object> blockJson(Block block) {
        return Json.obj("hash", block.hash, "time", block.time, "block_index", block.height,
                "height", block.height, "txIndexes", block.txIndexes);
    }

    /** pushtx, form field tx: a signed transaction in hex, checked and recorded in a new block. */
    private Object push(Call call) {
        Chain chain = chain(call);
        String hex = call.param("tx").trim().toLowerCase();
        List<List<byte[]>> witnesses = new ArrayList<>();
        Transaction tx;
        byte[] raw;
        try {
            raw = Utils.HEX.decode(hex);
            byte[] legacy = withoutWitnesses(raw, witnesses);
            tx = new Transaction(chain.params, legacy);
            if (tx.bitcoinSerialize().length != legacy.length) {
                throw new VerificationException("bytes left over");
            }
        } catch (RuntimeException e) {
            throw new Refused(500, "Unable to decode transaction");
        }
        Tx accepted = accept(chain, tx, raw.length, witnesses);
        System.out.println("[stand-in] BTC " + accepted.hash + " in block " + accepted.blockHeight);
        return new Call.Raw(200, "text/plain; charset=utf-8", "Transaction Submitted\n");
    }

    /**
     * Checks that each input spends a known unspent output with a signature that verifies against
     * that output's script (P2PKH and other scripts through bitcoinj, nested segwit P2SH-P2WPKH with
     * its witness), and that the outputs don't exceed the inputs; then records the transaction.
     */
    private Tx accept(Chain chain, Transaction tx, int size, List<List<byte[]>> witnesses) {
        if (chain.txs.containsKey(tx.getHashAsString())) {
            throw new Refused(500, "Transaction already in the block chain");
        }
        if (tx.getInputs().isEmpty() || tx.getOutputs().isEmpty()) {
            throw new Refused(500, "A transaction needs inputs and outputs");
        }
        List<Input> inputs = new ArrayList<>();
        Set<String> spent = new HashSet<>();
        long in = 0;
        for (int i = 0; i < tx.getInputs().size(); i++) {
            TransactionOutPoint outPoint = tx.getInput(i).getOutpoint();
            String key = outPoint.getHash() + ":" + outPoint.getIndex();
            Output prevOut = chain.unspent.get(key);
            if (prevOut == null || !spent.add(key)) {
                throw new Refused(500, "Missing inputs: " + key + " is unknown or already spent");
            }
            try {
                verify(chain, tx, i, prevOut, i < witnesses.size() ? witnesses.get(i) : Collections.<byte[]>emptyList());
            } catch (RuntimeException e) {
                throw new Refused(500, "Input " + i + " does not verify: " + e.getMessage());
            }
            in += prevOut.value;
            inputs.add(new Input(prevOut, tx.getInput(i).getScriptBytes()));
        }
        long out = 0;
        for (TransactionOutput output : tx.getOutputs()) {
            if (output.getValue().signum() < 0) {
                throw new Refused(500, "Negative output value");
            }
            out += output.getValue().value;
        }
        // Only outputs above the inputs are refused, so a transaction with no fee is accepted
        // here, while Bitcoin nodes by default won't relay one below the minimum relay fee. Dust
        // outputs and transaction size aren't checked either.
        if (out > in) {
            throw new Refused(500, "Outputs (" + out + " satoshi) exceed inputs (" + in + " satoshi)");
        }
        return record(chain, tx, size, inputs);
    }

    private static void verify(Chain chain, Transaction tx, int index, Output prevOut, List<byte[]> witness) {
        Script scriptPubKey = new Script(prevOut.script);
        Script scriptSig = tx.getInput(index).getScriptSig();
        byte[] redeem = scriptSig.getChunks().size() == 1 ? scriptSig.getChunks().get(0).data : null;
        boolean nestedSegwit = scriptPubKey.isPayToScriptHash() && redeem != null && redeem.length == 22
                && redeem[0] == 0 && redeem[1] == 20;
        // Witness data is taken only for nested P2SH-P2WPKH inputs, so an input that spends a
        // native segwit output with a witness is refused here, though the real network accepts
        // such spends.
        if (!nestedSegwit) {
            if (!witness.isEmpty()) {
                throw new VerificationException("witness data for an input that isn't segwit");
            }
            scriptSig.correctlySpends(tx, index, scriptPubKey, Script.ALL_VERIFY_FLAGS);
            return;
        }
        if (!Arrays.equals(Utils.sha256hash160(redeem), scriptPubKey.getPubKeyHash())) {
            throw new VerificationException("the redeem script doesn't match the output's script hash");
        }
        if (witness.size() != 2) {
            throw new VerificationException("the witness must hold a signature and a public key");
        }
        byte[] keyHash = Arrays.copyOfRange(redeem, 2, 22);
        if (!Arrays.equals(Utils.sha256hash160(witness.get(1)), keyHash)) {
            throw new VerificationException("the public key doesn't match the witness program");
        }
        TransactionSignature signature = TransactionSignature.decodeFromBitcoin(witness.get(0), true, true);
        byte[] scriptCode = new byte[25];
        scriptCode[0] = 0x76;
        scriptCode[1] = (byte) 0xa9;
        scriptCode[2] = 20;
        System.arraycopy(keyHash, 0, scriptCode, 3, 20);
        scriptCode[23] = (byte) 0x88;
        scriptCode[24] = (byte) 0xac;
        Sha256Hash hash = witnessSignatureHash(tx, index, scriptCode, prevOut.value, signature.sighashFlags);
        if (!ECKey.fromPublicOnly(witness.get(1)).verify(hash, signature)) {
            throw new VerificationException("the signature doesn't verify");
        }
    }

    /** The hash a segwit input signs (BIP 143). */
    private static Sha256Hash witnessSignatureHash(Transaction tx, int index, byte[] scriptCode, long value, int type) {
        try {
            boolean anyoneCanPay = (type & 0x80) != 0;
            int base = type & 0x1f;
            ByteArrayOutputStream prevOuts = new ByteArrayOutputStream();
            ByteArrayOutputStream sequences = new ByteArrayOutputStream();
            ByteArrayOutputStream outputs = new ByteArrayOutputStream();
            for (TransactionInput input : tx.getInputs()) {
                prevOuts.write(input.getOutpoint().bitcoinSerialize());
                Utils.uint32ToByteStreamLE(input.getSequenceNumber(), sequences);
            }
            for (TransactionOutput output : tx.getOutputs()) {
                outputs.write(output.bitcoinSerialize());
            }
            byte[] zero = new byte[32];
            boolean noneOrSingle = base == 2 || base == 3;
            byte[] hashOutputs = !noneOrSingle ? Sha256Hash.hashTwice(outputs.toByteArray())
                    : base == 3 && index < tx.getOutputs().size() ? Sha256Hash.hashTwice(tx.getOutput(index).bitcoinSerialize())
                    : zero;
            TransactionInput input = tx.getInput(index);
            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            Utils.uint32ToByteStreamLE(tx.getVersion(), signed);
            signed.write(anyoneCanPay ? zero : Sha256Hash.hashTwice(prevOuts.toByteArray()));
            signed.write(anyoneCanPay || noneOrSingle ? zero : Sha256Hash.hashTwice(sequences.toByteArray()));
            signed.write(input.getOutpoint().bitcoinSerialize());
            signed.write(new VarInt(scriptCode.length).encode());
            signed.write(scriptCode);
            Utils.uint64ToByteStreamLE(BigInteger.valueOf(value), signed);
            Utils.uint32ToByteStreamLE(input.getSequenceNumber(), signed);
            signed.write(hashOutputs);
            Utils.uint32ToByteStreamLE(tx.getLockTime(), signed);
            Utils.uint32ToByteStreamLE(type, signed);
            return Sha256Hash.twiceOf(signed.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A transaction in the serialization bitcoinj 0.14 reads: a segwit one (BIP 144: marker 0, flag
     * 1, witnesses after the outputs) loses its marker, flag and witnesses, which go to the list, one
     * list of items per input. Any other transaction is returned as it is.
     */
    private static byte[] withoutWitnesses(byte[] raw, List<List<byte[]>> witnesses) {
        if (raw.length < 10 || raw[4] != 0 || raw[5] != 1) {
            return raw;
        }
        int[] pos = {6};
        long inputs = varInt(raw, pos);
        for (long i = 0; i < inputs; i++) {
            pos[0] += 36;
            int script = (int) varInt(raw, pos);
            pos[0] += script + 4;
        }
        long outputs = varInt(raw, pos);
        for (long i = 0; i < outputs; i++) {
            pos[0] += 8;
            int script = (int) varInt(raw, pos);
            pos[0] += script;
        }
        int end = pos[0];
        for (long i = 0; i < inputs; i++) {
            List<byte[]> items = new ArrayList<>();
            for (long n = varInt(raw, pos); n > 0; n--) {
                int length = (int) varInt(raw, pos);
                items.add(Arrays.copyOfRange(raw, pos[0], pos[0] + length));
                pos[0] += length;
            }
            witnesses.add(items);
        }
        if (pos[0] != raw.length - 4) {
            throw new VerificationException("bad witness data");
        }
        ByteArrayOutputStream legacy = new ByteArrayOutputStream();
        legacy.write(raw, 0, 4);
        legacy.write(raw, 6, end - 6);
        legacy.write(raw, raw.length - 4, 4);
        return legacy.toByteArray();
    }

    private static long varInt(byte[] raw, int[] pos) {
        VarInt varInt = new VarInt(raw, pos[0]);
        pos[0] += varInt.getOriginalSizeInBytes();
        return varInt.value;
    }

    /** Records a checked transaction: its inputs spent, its outputs unspent, in a new block. */
    private static Tx record(Chain chain, Transaction tx, int size, List<Input> inputs) {
        Tx recorded = new Tx(tx.getHashAsString(), size, chain.nextTxIndex++);
        for (Input input : inputs) {
            input.prevOut.spent = true;
            chain.unspent.remove(input.prevOut.key());
            recorded.inputs.add(input);
        }
        for (TransactionOutput output : tx.getOutputs()) {
            String address;
            try {
                address = output.getScriptPubKey().getToAddress(chain.params, false).toBase58();
            } catch (RuntimeException e) {
                address = null;
            }
            Output unspent = new Output(recorded, recorded.outputs.size(), output.getValue().value, output.getScriptBytes(), address);
            recorded.outputs.add(unspent);
            chain.unspent.put(unspent.key(), unspent);
        }
        chain.txs.put(recorded.hash, recorded);
        // Every accepted transaction gets a block of its own at once, so a pushed transaction is
        // never unconfirmed here. On the real network it waits in the mempool until a miner
        // includes it.
        recorded.blockHeight = addBlock(chain, recorded).height;
        return recorded;
    }

    private static Block addBlock(Chain chain, Tx tx) {
        Block last = chain.tip();
        int height = last.height + 1;
        // The block hash is a double SHA-256 of the previous hash, the height and the transaction
        // hash, not of a block header with proof of work as on Bitcoin.
        Block block = new Block(height, Sha256Hash.twiceOf((last.hash + height + (tx == null ? "" : tx.hash)).getBytes()).toString());
        if (tx != null) {
            block.txIndexes.add(tx.txIndex);
        }
        chain.blocks.add(block);
        return block;
    }

    /** /standin/btc/fund?address=A&satoshi=N: the faucet pays N satoshi to A; answers the transaction. */
    private Object fund(Call call) {
        Chain chain = chain(call);
        Address to = address(chain, call.param("address").trim());
        long satoshi;
        try {
            satoshi = Long.parseLong(call.param("satoshi").trim());
        } catch (NumberFormatException e) {
            satoshi = 0;
        }
        Output source = chain.unspent.get(chain.faucetOutput);
        if (satoshi <= 0 || satoshi >= source.value) {
            throw new Refused(400, "satoshi must be a whole number from 1 to " + (source.value - 1));
        }
        Transaction tx = new Transaction(chain.params);
        tx.addOutput(Coin.valueOf(satoshi), to);
        tx.addOutput(Coin.valueOf(source.value - satoshi), chain.faucet.toAddress(chain.params));
        tx.addSignedInput(new TransactionOutPoint(chain.params, source.n, Sha256Hash.wrap(source.tx.hash)),
                new Script(source.script), chain.faucet);
        Tx funding = accept(chain, tx, tx.bitcoinSerialize().length, Collections.<List<byte[]>>emptyList());
        chain.faucetOutput = funding.outputs.get(1).key();
        return txJson(funding);
    }

    /** /standin/btc/mine?blocks=N: N empty blocks, so confirmations grow; answers the latest block. */
    private Object mine(Call call) {
        Chain chain = chain(call);
        int blocks = call.intParam("blocks", 1);
        if (blocks < 1 || blocks > 1000) {
            throw new Refused(400, "blocks must be from 1 to 1000");
        }
        for (int i = 0; i < blocks; i++) {
            addBlock(chain, null);
        }
        return blockJson(chain.tip());
    }
}
