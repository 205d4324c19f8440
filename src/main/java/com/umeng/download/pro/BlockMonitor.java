/*
 * Measures how long the main looper spends inside and between messages. A background ticker raises
 * a shared tick counter once per interval, and start/end printers registered through LooperMonitor
 * read that counter around each dispatched message. Messages that begin and end within one tick
 * are only counted; once a message or an idle gap crosses a tick boundary, the CPU and wall time
 * since the last record are written into a fixed-capacity ring of BlockRecords. The init method
 * must run first, since it creates the ring and installs the printers. Reflection on the main
 * MessageQueue lets callers dump pending messages and the current status as JSON.
 */
package com.umeng.download.pro;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockMonitor {

    /**
     * Tick value read when the current message began, or -1 after a message that crossed a tick
     * boundary has ended.
     */
    public static long tickStart = -1;
    /**
     * Tick value read when the last message ended; -1 until any message has finished, which makes
     * the start printer skip gap records.
     */
    public static long tickEnd = -1;
    private static boolean enabled = true;
    /**
     * Thread id captured on the first printer call and passed to ThreadTimes; -1 until then.
     */
    private static int mainTid = -1;
    /**
     * Ring buffer of records, null until init runs, so getRecords returns null before then.
     */
    private static List<BlockRecord> records;
    /**
     * Ring size; init replaces it only with values above 10.
     */
    private static int capacity = 100;
    /**
     * Ticks elapsed since startTime. It is written only by the ticker thread and read by the
     * printers on the looper thread.
     */
    private static volatile AtomicLong tickCounter = new AtomicLong(-1);
    /**
     * Tick length in milliseconds; init replaces it only with values above 10.
     */
    private static long tickInterval = 100;
    private static Handler tickHandler;
    private static HandlerThread ticker;
    private static long startTime; // set when the ticker starts
    /**
     * Text of the most recent message-start callback, reported by statusToJson.
     */
    private static volatile String lastMessage = null;
    /**
     * Messages that have started since the last record without crossing a tick boundary; it
     * becomes each record's count.
     */
    private static int repeatCount;
    /**
     * Guards the one-time ticker start inside the start printer.
     */
    private static boolean started;
    /**
     * Raised while getRecords copies the ring, so that the printers skip writing records during
     * the copy.
     */
    private static volatile boolean reading = false;
    /**
     * Index of the newest record in the ring; -1 while the ring is empty.
     */
    private static int cursor = -1;

    /**
     * CPU and wall clock readings taken at the last record, so each record holds only the time
     * since the previous one.
     */
    private static long lastThreadTime;
    private static long lastWallTime;

    /**
     * Cached reflection handles; each stays null until its first successful lookup and is retried
     * on every call until then.
     */
    private static MessageQueue mainQueue = null;
    private static Field messagesField = null;
    private static Field nextField = null;
    private static boolean debug = false;

    /**
     * Runs a self-reposting task on the thread from MainHandler that recomputes the tick from
     * uptime on every run. This means a late run does not add drift to the counter.
     */
    private static void startTicker() {
        ticker = MainHandler.getThread();
        startTime = SystemClock.uptimeMillis();
        tickHandler = new Handler(ticker.getLooper());
        FlagRegistry.addFlags(8L);//start_thread_ticker
        tickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                long current = SystemClock.uptimeMillis();
                tickCounter.set((current - startTime) / tickInterval);

                long next;
                // d is how far this run lands past a tick boundary. With interval 100, a run at
                // 1203 ms gives tick 12 and d 3, so the next run is 97 ms later, at 1300. At 1297
                // ms, d is 97, so the tick is raised to 13 early and the next run comes 103 ms
                // later, at 1400.
                long d = (SystemClock.uptimeMillis() - startTime) % tickInterval;
                if (d >= 95) {
                    tickCounter.incrementAndGet();
                    next = (tickInterval << 1) - d;
                } else {
                    next = tickInterval - d;
                }
                tickHandler.postDelayed(this, next);
            }
        }, tickInterval);
    }

    /**
     * Intervals or capacities of 10 or less keep the current values of 100. Calling this again
     * replaces the ring with an empty list.
     */
    public static void init(int capacity1, int interval) {
        if (!enabled) {
            return;
        }
        if (capacity1 > 10) {
            capacity = capacity1;
        }
        if (interval > 10) {
            tickInterval = interval;
        }
        records = new ArrayList<BlockRecord>();

        install();


        // The result is discarded; the call looks up the main queue and caches the head-message
        // field ahead of later dumps.
        getHeadMessage(getMainQueue());
    }

    /**
     * Registers two printers, one called before and one called after each message. It seeds the
     * CPU and wall baselines so that the first record measures from install time.
     */
    public static void install() {
        FlagRegistry.addFlags(4L);
        LooperMonitor.getInstance().install();

        LooperMonitor.getInstance().addPrinter(new Printer() {
            @Override
            public void println(String message) {//消息开始
                if (!enabled) {
                    return;
                }
                lastMessage = message;

                // The ticker and mainTid are set lazily here, so mainTid is the id of the thread
                // that runs the printer.
                if (!started) {//start_thread_ticker
                    started = true;
                    mainTid = android.os.Process.myTid();
                    startTicker();
                }
                //开始对应的脉冲差
                tickStart = tickCounter.get();
                // With no finished message yet there is no gap to measure; repeatCount is also
                // left unchanged.
                if (tickEnd == -1) {
                    return;
                }
                //脉冲间隔
                long d = tickStart - tickEnd;
                // d is the number of ticks between the last message's end and this start. A
                // positive d means the idle gap crossed a boundary.
                int kind;
                // Both events fall in the same tick, so the new message is only counted.
                if (d <= 0) {
                    repeatCount++;
                } else {
                    // Gap kinds depend on one tick (7, 3, 0) or more than one (5, 6, 1), and on
                    // whether more than one, exactly one or no message was counted since the last
                    // record.
                    if (d == 1) {
                        if (repeatCount >
                                1) {
                            kind = 7;
                        } else if (repeatCount == 1) {
                            kind = 3;
                        } else {
                            kind = 0;
                        }
                    } else {
                        if (repeatCount >
                                1) {
                            kind = 5;
                        } else if (repeatCount == 1) {
                            kind = 6;
                        } else {
                            kind = 1;
                        }
                    }

                    long threadNow = getThreadCpuTime();
                    long systemNow = SystemClock.uptimeMillis();
                    // Gap records pass a null message, so fillRecord leaves the slot's earlier
                    // message text in place.
                    if (!reading) {
                        fillRecord(nextRecord(),
                                (threadNow - lastThreadTime),
                                (systemNow - lastWallTime),
                                d,
                                kind,
                                repeatCount,
                                null
                        );
                    }
                    lastWallTime = systemNow;
                    lastThreadTime = threadNow;
                    // The message now starting opens the next group, so the count restarts at 1
                    // rather than 0.
                    repeatCount = 1;
                }
            }
        });

        LooperMonitor.getInstance().addEndPrinter(new Printer() {//消息结束
            @Override
            public void println(String message) {
                // tickStart of 0 or less means either no start was seen since the last
                // long-message record or the message began in tick 0. In both cases nothing is
                // measured.
                tickEnd = tickCounter.get();
                if (tickStart <= 0) {
                    return;
                }
                // A message that ends in the tick it began in adds nothing here; its time rolls
                // into the next record.
                long d = tickEnd - tickStart;
                if (d <= 0) {
                    return;
                }

                long threadNow = getThreadCpuTime();
                long systemNow = SystemClock.uptimeMillis();

                int kind;

                // Kinds for messages that crossed at least one boundary: 9 or 2 for exactly one
                // tick, 4 or 8 for more. The higher code in each pair is used when more than one
                // message was counted. Any other case, such as a count of 0, gives kind 0.
                if (d == 1 && repeatCount > 1) {
                    kind = 9;
                } else if (d == 1 && repeatCount == 1) {
                    kind = 2;
                } else if (d > 1 && repeatCount > 1) {
                    kind = 4;
                } else if (d > 1 && repeatCount == 1) {
                    kind = 8;
                } else {
                    kind = 0;
                }

                if (!reading) {
                    fillRecord(nextRecord(),
                            (threadNow - lastThreadTime),
                            (systemNow - lastWallTime),
                            d,
                            kind,
                            repeatCount,
                            message
                    );
                }

                lastWallTime = systemNow;
                lastThreadTime = threadNow;
                // Count drops to 0 and tickStart to -1, so the next start's gap is measured from
                // this end.
                repeatCount = 0;
                tickStart = -1;
            }
        });

        lastThreadTime = getThreadCpuTime();
        lastWallTime = SystemClock.uptimeMillis();
    }

    /**
     * Overwrites every measured field of a reused or new slot and clears pending. The message is
     * replaced only when one is given.
     */
    private static void fillRecord(BlockRecord r,
                                   long threadTime,
                                   long wallTime,
                                   long tickDuration,
                                   int kind,
                                   int repeatCount,
                                   String newLastMessage
    ) {
        r.threadTime = threadTime;
        r.ticks = tickDuration;
        r.wallTime = wallTime;
        r.pending = false;
        r.count = repeatCount;
        if (newLastMessage != null) {
            r.message = newLastMessage;
        }
        r.kind = kind;
    }

    //当前脉冲内已过去的毫秒数
    public static long getElapsedMillis() {
        // Milliseconds since the tick boundary at which the current message started, or since the
        // last long message ended. For example, with tickStart 12, interval 100 and 1350 ms since
        // startTime, the result is 150.
        if (tickStart < 0) {
            return SystemClock.uptimeMillis() - startTime - (tickEnd * tickInterval);
        } else {
            return SystemClock.uptimeMillis() - startTime - (tickStart * tickInterval);
        }
    }

    //将一个消息转换为json
    private static JSONObject messageToJson(Message raw, long startTime) {
        // A null message yields an empty object. A JSONException stops filling and returns what
        // was put so far.
        JSONObject json = new JSONObject();
        if (raw == null) {
            return json;
        }
        try {
            // The time is stored relative to the caller's startTime parameter, which shadows the
            // field of the same name.
            json.put(decodeKey("").intern(), raw.getWhen() - startTime);
            if (raw.getCallback() != null) {
                json.put(decodeKey("").intern(), raw.getCallback());
            }
            json.put(decodeKey("").intern(), raw.what);
            if (raw.getTarget() != null) {
                json.put(decodeKey("").intern(), raw.getTarget());
            } else {
                json.put(decodeKey("").intern(), raw.arg1);
            }
            json.put(decodeKey("").intern(), raw.arg1);
            json.put(decodeKey("").intern(), raw.arg2);
            if (raw.obj != null) {
                json.put(decodeKey("").intern(), raw.obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Numbers the records from 1 in the order getRecords returns them, skipping null entries.
     */
    public static JSONArray recordsToJson() {
        JSONArray array = new JSONArray();
        List<BlockRecord> rs = getRecords();
        if (rs == null) {
            return array;
        }

        int idx = 0;
        for (BlockRecord br : rs) {
            if (br == null) {
                continue;
            }
            idx++;
            JSONObject obj = new JSONObject();
            try {
                obj.put(decodeKey("").intern(), br.message);
                obj.put(decodeKey("").intern(), br.threadTime);
                obj.put(decodeKey("").intern(), br.wallTime);
                obj.put(decodeKey("").intern(), br.ticks);
                obj.put(decodeKey("").intern(), br.kind);
                obj.put(decodeKey("").intern(), br.count);
                obj.put(decodeKey("").intern(), idx);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        return array;
    }

    public static JSONObject statusToJson(long startTime) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(decodeKey("").intern(), lastMessage);
            obj.put(decodeKey("").intern(), getElapsedMillis());
            // CPU time the monitored thread has used since the last record was written.
            obj.put(decodeKey("").intern(), getThreadCpuTime() - lastThreadTime);
            obj.put(decodeKey("").intern(), tickCounter.get());
        } catch (Throwable e) {
            DebugLog.logError(e);
        }
        return obj;
    }

    //获取队列中最多max个消息
    public static JSONArray getPendingMessagesJson(int max, long startTime) {
        // Returns an empty array when the queue or its head cannot be reached.
        MessageQueue queue = getMainQueue();
        JSONArray array = new JSONArray();
        if (queue == null) {
            return array;
        }
        // MessageQueue guards its own message list with its monitor, so holding that lock stops
        // the linked list from changing during the walk.
        synchronized (queue) {
            Message head = getHeadMessage(queue);
            if (head == null) {
                return array;
            }
            Message msg = head;
            Message next;
            int idx = 0;
            int count = 0;
            // At most max messages are listed, numbered from 1. A max of 0 or less gives an empty
            // array, and a failed next-field read ends the walk early.
            while (msg != null && count < max) {
                count++;
                idx++;
                JSONObject obj = messageToJson(msg, startTime);
                try {
                    obj.put(decodeKey("").intern(), idx);
                } catch (JSONException e) {
                }
                array.put(obj);
                next = getNextMessage(msg);
                msg = next;
            }
            return array;
        }
    }

    /**
     * Resolved once and cached. Off the main thread it uses getQueue on API 23 and above, or a
     * reflected looper field on older releases. If that fails, the result is null and the lookup
     * is tried again next time.
     */
    public static MessageQueue getMainQueue() {
        if (mainQueue == null) {
            if (Looper.getMainLooper() == null) {
                return null;
            }
            Looper main = Looper.getMainLooper();
            if (main == Looper.myLooper()) {
                mainQueue = Looper.myQueue();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    mainQueue = main.getQueue();
                } else {
                    try {
                        Field f = main.getClass().getDeclaredField(decodeKey("").intern());
                        f.setAccessible(true);
                        mainQueue = (MessageQueue) f.get(main);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mainQueue;
    }

    /**
     * The field is cached before its first read, so a failed first read still keeps the handle.
     * Any exception returns null, which callers treat as the end of the list.
     */
    private static Message getNextMessage(Message m) {
        if (nextField == null) {

            try {
                nextField = Class.forName(decodeKey("").intern()).getDeclaredField(decodeKey("").intern());
                nextField.setAccessible(true);
                Message msg = (Message) nextField.get(m);
                if (debug) {
                    Log.i(decodeKey("").intern(), decodeKey("").intern() + msg);
                }
                return msg;
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                return (Message) nextField.get(m);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Same caching as getNextMessage, reading the queue's head message; any failure returns null.
     */
    private static Message getHeadMessage(MessageQueue queue) {
        if (messagesField == null) {
            try {
                messagesField = Class.forName(decodeKey("").intern()).getDeclaredField(decodeKey("").intern());
                messagesField.setAccessible(true);
                Message msg = (Message) messagesField.get(queue);
                return msg;
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                return (Message) messagesField.get(queue);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 获取该线程cpu执行时间
     *
     * @return 返回cpu执行时间
     */
    private static long getThreadCpuTime() {
        // Uses the tid captured on the first message, so before then it queries with -1.
        return ThreadTimes.getCpuTime(mainTid);
    }

    //获取一个record
    private static BlockRecord nextRecord() {
        // Once the ring is full, the cursor moves forward with wraparound and the oldest-placed
        // slot is reused. With capacity 3, slots 0, 1 and 2 are filled first, and the fourth call
        // reuses slot 0.
        if (records.size() == capacity) {
            cursor = (cursor + 1) % capacity;
            return records.get(cursor);
        } else {
            // While the ring is filling, each call appends and moves the cursor to the new last
            // index.
            BlockRecord r = new BlockRecord();
            records.add(r);
            cursor++;
            return r;
        }
    }

    //获取record的list
    public static List<BlockRecord> getRecords() {
        // Returns a new list that holds the live record objects, so later writes into a reused
        // slot also show through the returned entries.
        if (records == null) {
            return null;
        }
        reading = true;
        List<BlockRecord> result = new ArrayList<BlockRecord>();
        // When the ring is full, the copy starts at the cursor's slot, runs to the end, then wraps
        // from index 0 up to just before the cursor.
        if (records.size() == capacity) {
            for (int i = cursor; i < records.size(); i++) {
                result.add(records.get(i));
            }
            for (int i = 0; i < cursor; i++) {
                result.add(records.get(i));
            }
        } else {
            result.addAll(records);
        }

        reading = false;
        return result;
    }

    /**
     * Rebuilds a string one character at a time, cycling by index through three XOR masks and then
     * a bitwise complement. Every result is cast back to a 16-bit char.
     */
    private static String decodeKey(String encodedStr) {
        StringBuilder result = new StringBuilder();
        final int DECODE_VAR_1 = 0x4b607;
        final int DECODE_VAR_2 = 0x59c5d99b;
        final int DECODE_VAR_3 = 0x6d88f2ca;
        char[] encodeChars = encodedStr.toCharArray();
        for (int i = 0; i < encodeChars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (encodeChars[i] ^ DECODE_VAR_1));
                    break;
                case 1:
                    result.append((char) (encodeChars[i] ^ DECODE_VAR_2));
                    break;
                case 2:
                    result.append((char) (encodeChars[i] ^ DECODE_VAR_3));
                    break;
                default:
                    result.append((char) (~encodeChars[i]));
                    break;
            }
        }
        return result.toString();
    }

    /**
     * One measured span between two records. ticks holds the boundaries crossed, count the
     * messages grouped into it, and kind the case chosen by the printers.
     */
    public static class BlockRecord {
        public boolean pending;
        public long threadTime;
        public long wallTime;
        public long ticks;
        public String message;

        public int kind;
        public int count;

        @Override
        public String toString() {
            // The layout depends on kind. Kinds 4, 5 and 6 print ticks minus one, kind 4 also
            // prints count minus one, and kinds 2, 4 and 8 append the message. Any other kind
            // prints its raw kind, ticks and count.
            if (kind == 0) {
                return decodeRecordText("").intern() + ticks + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime;
            } else if (kind == 1) {
                return decodeRecordText("").intern() + ticks + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime;
            } else if (kind == 2) {
                return decodeRecordText("").intern() + ticks + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime + decodeRecordText("").intern() + message;
            } else if (kind == 3) {
                return decodeRecordText("").intern() + ticks + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime;
            } else if (kind == 4) {
                return decodeRecordText("").intern() + (count - 1) + decodeRecordText("").intern() + (ticks - 1) + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime + decodeRecordText("").intern() + message;
            } else if (kind == 5) {
                return decodeRecordText("").intern() + count + decodeRecordText("").intern() + (ticks - 1) + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime;
            } else if (kind == 6) {
                return decodeRecordText("").intern() + (ticks - 1) + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime;
            } else if (kind == 7) {
                return decodeRecordText("").intern() + count + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime;
            } else if (kind == 8) {
                return decodeRecordText("").intern() + ticks + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime + decodeRecordText("").intern() + message;
            } else if (kind == 9) {
                return decodeRecordText("").intern() + count + decodeRecordText("").intern() + wallTime + decodeRecordText("").intern() + threadTime;
            }
            return decodeRecordText("").intern() + kind + decodeRecordText("").intern() + ticks + decodeRecordText("").intern() + count;
        }

        /**
         * Same four-step per-character scheme as decodeKey, with its own masks.
         */
        private static String decodeRecordText(String encodedStr) {
            StringBuilder result = new StringBuilder();
            final int DECODE_VAR_1 = 0x31254;
            final int DECODE_VAR_2 = 0x580dc2e0;
            final int DECODE_VAR_3 = 0xe75b81ca;
            char[] encodeChars = encodedStr.toCharArray();
            for (int i = 0; i < encodeChars.length; i++) {
                switch (i % 4) {
                    case 0:
                        result.append((char) (encodeChars[i] ^ DECODE_VAR_1));
                        break;
                    case 1:
                        result.append((char) (encodeChars[i] ^ DECODE_VAR_2));
                        break;
                    case 2:
                        result.append((char) (encodeChars[i] ^ DECODE_VAR_3));
                        break;
                    default:
                        result.append((char) (~encodeChars[i]));
                        break;
                }
            }
            return result.toString();
        }
    }
}
