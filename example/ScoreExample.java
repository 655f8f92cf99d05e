import app.net.GameState;
import app.net.RecordChain;
import app.net.ServerRequest;

/**
 * Sends the scores given as NAME SCORE pairs to the score server at BASE_URL, in chunks when the
 * request would be longer than MAX_LENGTH, and prints the ranks and the top rows, or the failure
 * code. Usage: ScoreExample BASE_URL MAX_LENGTH NAME SCORE [NAME SCORE ...]
 */
public class ScoreExample implements GameState
{
    private static final int TOP_ROWS = 5;
    private RecordChain table;
    private RecordChain top;

    public static void main(String args[])
    {
        // BASE_URL is static, so every ServerRequest in this JVM uses it.
        ServerRequest.BASE_URL = args[0];
        // The first two arguments are BASE_URL and MAX_LENGTH, so the rest form the pairs; a
        // trailing NAME with no SCORE is dropped, e.g. 7 arguments give 2 pairs.
        String names[] = new String[(args.length - 2) / 2];
        int scores[] = new int[names.length];
        for(int i = 0; i < names.length; i++)
        {
            names[i] = args[2 + i * 2];
            scores[i] = Integer.parseInt(args[3 + i * 2]);
        }
        ScoreExample example = new ScoreExample();
        example.table = new RecordChain(names, scores);
        // new rows, not sent yet
        for(int i = 0; i < names.length; i++)
            example.table.nodeAt(i).flag = RecordChain.FLAG_2;
        // Room for TOP_ROWS rows of the server's top list, which the answer fills in.
        example.top = new RecordChain(new String[] {""}, new int[TOP_ROWS]);
        new ServerRequest(1, "example", Integer.parseInt(args[1])).send(null, example.table, example.top, example);
    }

    public void onSuccess(String message)
    {
        for(int i = 0; i < table.size; i++)
            System.out.println(new String(table.nodeAt(i).data) + " " + table.nodeAt(i).limit + ": rank " + table.nodeAt(i).index);
        System.out.println("top:");
        for(int i = 0; i < top.size; i++)
            System.out.println(top.nodeAt(i).index + ". " + new String(top.nodeAt(i).data) + " " + top.nodeAt(i).limit);
        System.exit(0);
    }

    public void onFail(int errorCode)
    {
        System.out.println("failed: " + errorCode);
        System.exit(1);
    }
}
