// Stand-in for the game's score server, which cannot be had here: it keeps one table in memory
// and answers app.net.ServerRequest's submissions from what was sent, on 127.0.0.1 only.
package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler
{
    private static final String CHUNK_PREFIX = "splain&data=";
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> scores = new ArrayList<Integer>();
    // the chunks of a submission received so far
    private String pending = "";

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        return server;
    }

    public static void main(String args[]) throws IOException
    {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("score server at http://127.0.0.1:" + server.getAddress().getPort() + "/?");
    }

    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String query = exchange.getRequestURI().getRawQuery();
        String answer;
        if(query.startsWith(CHUNK_PREFIX))
        {
            // a chunk: data, then seq and ack, each its own parameter
            int seqAt = query.lastIndexOf("&seq=");
            int ackAt = query.lastIndexOf("&ack=");
            int seq = Integer.parseInt(query.substring(seqAt + 5, ackAt));
            int ack = Integer.parseInt(query.substring(ackAt + 5));
            if(ack == 0)
                pending = "";
            if(ack != pending.length())
            {
                answer = "0," + seq + "," + pending.length();
            } else
            {
                pending += query.substring(CHUNK_PREFIX.length(), seqAt);
                answer = seq == 255 ? submit(pending) : "1," + seq + "," + pending.length();
            }
        } else
        {
            answer = submit(query);
        }
        byte body[] = answer.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * A submission is version, client id, token, number, certificate, the row count, four fields a
     * row (index, name, score, flag) and the count of top rows wanted. New rows (flag 2) join the
     * table; the answer is each sent row's rank, then the top rows' names and scores.
     */
    private String submit(String raw) throws IOException
    {
        String fields[] = URLDecoder.decode(raw, "ISO-8859-1").split(",", -1);
        int rows = Integer.parseInt(fields[5]);
        for(int i = 0; i < rows; i++)
        {
            if(fields[9 + i * 4].equals("2"))
                insert(fields[7 + i * 4], Integer.parseInt(fields[8 + i * 4]));
        }
        StringBuffer answer = new StringBuffer();
        for(int i = 0; i < rows; i++)
            answer.append(rank(Integer.parseInt(fields[8 + i * 4]))).append(',');
        int top = Integer.parseInt(fields[6 + rows * 4]);
        for(int i = 0; i < top; i++)
        {
            if(i < names.size())
                answer.append(names.get(i)).append(',').append(scores.get(i)).append(',');
            else
                answer.append(",0,");
        }
        return answer.toString();
    }

    private void insert(String name, int score)
    {
        int at = rank(score) - 1;
        names.add(at, name);
        scores.add(at, score);
    }

    // 1 + the number of rows with a higher score
    private int rank(int score)
    {
        int rank = 1;
        for(int i = 0; i < scores.size(); i++)
            if(scores.get(i) > score)
                rank++;
        return rank;
    }
}
