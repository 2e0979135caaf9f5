package host;

import android.bluetooth.le.ScanResult;

import channel.EventStream;
import com.soltafen.BleScanService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Sensor;

/**
 * The start: runs the app under Robolectric and plays the Dart side. Each line of standard input is
 * `method {json arguments}`, or drives the stand-ins: `advertise MAC TEMP HUM [moving|still]`,
 * `advertise MAC hex:80180000`, `sensor MAC {"password":"…","clock":SECONDS,"records":[[SECONDS,TEMP,HUM],…],
 * "config":{"KEY" or "KEY:SLOT":"HEX",…}}` (a sensor that answers the app's GATT sessions), `wait SECONDS`, `quit`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AndroidHost host = new AndroidHost(new EventStream() {
            @Override
            public void success(Object event) {
                System.out.println("EVENT " + event);
            }
        });
        System.out.println("READY api=" + host.api.baseUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+", 2);
            try {
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                } else if (words[0].equals("wait")) {
                    host.pass(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                } else if (words[0].equals("advertise")) {
                    String[] a = words[1].split("\\s+");
                    byte[] frame = a[1].startsWith("hex:") ? hex(a[1].substring(4))
                            : Sensor.frame(Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                                    a.length > 3 ? (Boolean) a[3].equals("moving") : null, 3000);
                    ScanResult result = new Sensor(host.app, a[0]).advertise(frame);
                    host.idle();
                    System.out.println("ADVERTISED " + result.getDevice() + " queue=" + BleScanService.uploadQueue.size());
                } else if (words[0].equals("sensor")) {
                    String[] a = words[1].split("\\s+", 2);
                    @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) plain(new JSONObject(a.length > 1 ? a[1] : "{}"));
                    Sensor sensor = new Sensor(host.app, a[0]).serve();
                    sensor.password = (String) m.getOrDefault("password", "");
                    sensor.clock = ((Number) m.getOrDefault("clock", 0)).longValue();
                    for (Object r : (List<?>) m.getOrDefault("records", List.of())) {
                        sensor.records.add(((List<?>) r).stream().mapToDouble(v -> ((Number) v).doubleValue()).toArray());
                    }
                    ((Map<?, ?>) m.getOrDefault("config", Map.of())).forEach((k, v) -> sensor.config.put((String) k, hex((String) v)));
                    System.out.println("SENSOR " + a[0] + " records=" + sensor.records.size());
                } else {
                    Object arguments = words.length > 1 ? plain(new JSONObject(words[1])) : new HashMap<>();
                    System.out.println("REPLY " + words[0] + " " + host.call(words[0], arguments));
                }
            } catch (Exception e) {
                System.out.println("HOST ERROR " + e);
            }
        }
        host.api.stop();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** JSON as the Dart side's standard codec delivers it: maps, lists, strings, numbers, booleans. */
    static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject o) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray a) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
