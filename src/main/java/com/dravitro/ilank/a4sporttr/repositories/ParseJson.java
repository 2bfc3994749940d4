/*
 * Turns server JSON text into model arrays, and parse picks the parser from the request type. Some
 * parsers read the text with org.json. Others first cut it into flat objects with Firstparse or
 * FirstparseStatic and build one model per object. Failures are mostly absorbed: depending on the
 * branch, a bad response gives null, an empty array, or an array without the objects that did not
 * parse. Winner responses are also grouped into rows, each with a header entry and time gaps to
 * the row's leader, before being flattened.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import com.dravitro.ilank.a4sporttr.models.BaseLine;
import com.dravitro.ilank.a4sporttr.models.Combine;
import com.dravitro.ilank.a4sporttr.models.Comment;
import com.dravitro.ilank.a4sporttr.models.CompSection;
import com.dravitro.ilank.a4sporttr.models.EnrollmentAndComp;
import com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes;
import com.dravitro.ilank.a4sporttr.models.LineInComproll;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInEstimation;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.models.ParticipantWithCompLine;
import com.dravitro.ilank.a4sporttr.models.SelfieImg;
import com.dravitro.ilank.a4sporttr.models.Winner;
import com.dravitro.ilank.a4sporttr.utils.Culculator;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {
    /**
     * Returns null for an unmatched request type and for most parse failures, but an empty array
     * for noResponse and for enrollmentAndComp errors. fromLineInMain is used only by the
     * enrollment branch.
     */
    public static BaseLine[] parse(String json, ApiManager.RequestType requestType, LineInMain fromLineInMain){
        switch (requestType){
            case main:
                return LineInMain.setUnion(JsonToLineInMain(json));
            case combine:
                Combine combine =  JsonToCombine(json);
                if(combine == null)
                    return null;
                // Main lines inside a combine pass through the same LineInMain.setUnion step as
                // the main branch.
                combine.lineInMain = LineInMain.setUnion(combine.lineInMain);
                return new Combine[]{combine};
            case enrollmentBig:
                return JsonToLineInEnrollmentBigSearch(json);
            case chipAllTimes:
                return JsonToLineInChipAllTimes(json);
            case sectionsAndRolls:
                // Always a one-element array, since JsonToSectionsAndRolls never returns null.
                Combine rs[]= new Combine[1];
                rs[0] = JsonToSectionsAndRolls(json);
                return rs;
            case comments:
                return JsonToComments(json);
            case winner:
                return jsonToWinner(json);
            case estimation:
                try
                {
                    // jsonToLineInEstimation lets JSONException escape, so the failure becomes
                    // null here.
                    return jsonToLineInEstimation(json);
                }catch (Exception e){
                    return null;
                }
            case selfieImg:
                return jsonToSelfieImgs(json);
            case noResponse:
                return new BaseLine[0];
            case enrollment:
                try {
                    return LineInEnrollment.initFromJsArray(new JSONArray(json), fromLineInMain);
                }
                catch (Exception e)
                {
                    return null;
                }
            case enrollmentAndComp:
               return jsonToEnrollmentAndComp(json);
        }
        return null;
    }

    /**
     * Any failure, including malformed JSON, gives an empty array rather than null.
     */
    private static BaseLine[] jsonToEnrollmentAndComp(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return EnrollmentAndComp.instantiateArray(jsonObject);
        } catch (Exception e) {
            return new EnrollmentAndComp[0];
        }
    }

    /**
     * Expects a top-level array and builds one entry per element, in the same order.
     */
    private static BaseLine[] jsonToLineInEstimation(String json) throws JSONException
    {
        JSONArray ja = new JSONArray(json);
        LineInEstimation rs [] = new LineInEstimation[ja.length()];
        for (int i=0; i<ja.length(); i++)
        {
            JSONObject jo = ja.getJSONObject(i);
            LineInEstimation le = new LineInEstimation(jo);
            rs[i] = le;
        }
        return rs;
    }

    /**
     * Walks the array the same way as the estimation parser, but returns null itself after
     * printing a JSONException.
     */
    private static BaseLine[] jsonToSelfieImgs(String json) {
        try {
            JSONArray ja = new JSONArray(json);
            SelfieImg rs[] = new SelfieImg[ja.length()];
            for (int i=0; i<ja.length(); i++)
            {
                JSONObject jo = ja.getJSONObject(i);
                SelfieImg le = new SelfieImg(jo);
                rs[i] = le;
            }
            return rs;
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a flat list for display. insertToMarix groups the winners into rows, each non-leader
     * gets its gap to the row's first winner, a header entry goes in front of every row, and the
     * rows are copied out in order. For example, two roll winners of the same sex plus one section
     * winner give rows [r1, r2] and [s1], and a result of five entries: header, r1, r2, header,
     * s1. Both arrays must be present, or the method returns null.
     */
    public static Winner[] jsonToWinner(String json){
        // A single-element array holding the list of rows. Rows keep the order in which their
        // groups first appear.
        LinkedList<LinkedList<Winner>>[] winnersMatrix = new LinkedList[1];
        winnersMatrix[0] = new LinkedList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray rollWinners = jsonObject.getJSONArray("rollWinners");
            JSONArray sectionWinners = jsonObject.getJSONArray("sectionWinners");
           for(int i=0; i < rollWinners.length() ; i++){
               JSONObject winnerJson = rollWinners.getJSONObject(i);
               Winner winner = new Winner(winnerJson, Winner.WinnerType.rollWinners);
               insertToMarix(winnersMatrix[0], winner);
           }
           for(int i=0; i < sectionWinners.length() ; i++){
               JSONObject winnerJson = sectionWinners.getJSONObject(i);
               Winner winner = new Winner(winnerJson, Winner.WinnerType.sectionWinners);
               insertToMarix(winnersMatrix[0],winner);
           }
           //update efresh
            for (LinkedList<Winner> row : winnersMatrix[0]) {
                // The first winner inserted in a row is taken as its leader, so the input must
                // list each group's leader first.
                Winner leader = row.getFirst();
                leader.efresh = "+0:00:00";
                for (int i = 1; i<row.size(); i++){
                    Winner other = row.get(i);
                    // Both scores get ".00" appended before Culculator.sandwich, and the first
                    // character of the result is then replaced by '+'.
                    other.efresh = Culculator.sandwich(leader.getLeaderScore() + ".00", other.getLeaderScore() + ".00");
                    other.efresh = '+' + other.efresh.substring(1);
                }
            }
            //insert header row
            for (LinkedList<Winner> row: winnersMatrix[0]) {
                Winner first = row.getFirst();
                String name;
                if(first.type == Winner.WinnerType.rollWinners){
                    name = first.getSexDescription() + ' ' +first.leaderStepName;
                }
                else{
                    name = first.sectionName;
                }
                // Added after the gaps are computed, so the header never counts as a row's leader.
                row.addFirst(new Winner(Winner.WinnerType.header, name));
            }
            //get size
            int size = 0;
            for (LinkedList<Winner> row: winnersMatrix[0]) {
                size+=row.size();
            }

           Winner rs[] = new Winner[size];
           int rsIndex = 0;
           for (LinkedList<Winner> row: winnersMatrix[0]) {
               for (Winner winner: row) {
                   rs[rsIndex] = winner;
                   rsIndex++;
               }
           }
           return rs;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends the winner to the first matching row, or opens a new row with it at position 1. Roll
     * winners match on equal sex and get winnerRow set to their 1-based place, for example 3 when
     * the row already holds two. Section winners match rows led by a section winner with the same
     * section number, and their winnerRow is left unchanged. Any other type always starts a new
     * row.
     */
    public static void insertToMarix(LinkedList<LinkedList<Winner>> matrix, Winner winner){
        //add to an existing row of the same group, otherwise open a new row
        LinkedList<Winner> row;
        if(winner.type == Winner.WinnerType.rollWinners){
            row = null;
            for (LinkedList<Winner> row_ : matrix) {
                if(row_.getFirst().sex.equals(winner.sex)){
                         row = row_;
                         winner.winnerRow = row.size()+1;
                         row.add(winner);
                         return;
                }
            }
        }
        else if(winner.type == Winner.WinnerType.sectionWinners){
            row = null;
            for (LinkedList<Winner> row_ : matrix) {
                if(row_.getFirst().section == winner.section &&row_.getFirst().type == Winner.WinnerType.sectionWinners){
                    row = row_;
                    row.add(winner);
                    return;
                }
            }
        }
        row = new LinkedList<Winner>();
            winner.winnerRow = 1;
            row.add(winner);
            matrix.add(row);
    }

    public static Comment[] JsonToComments(String json){
        Comment rs[];
        // Each flat object found in the text becomes one comment; objects that failed to parse are
        // simply absent.
        ConcurrentLinkedQueue<JSONObject> queue = Firstparse(json);
        rs = new Comment[queue.size()];
        int i = 0;
        for(JSONObject j : queue){
            Comment comment = new Comment(j);
            rs[i] = comment;
            i++;
        }
        return rs;
    }

    public static Combine JsonToCombine(String json)
    {
        // Any exception, from malformed text or from the Combine constructor, leaves the result
        // null.
        Combine rs = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            rs = new Combine(jsonObject);

        }catch (Exception e){}
        return rs;
    }

    public static LineInMain[] JsonToLineInMain(String json)
    {
        ConcurrentLinkedQueue<JSONObject> queue = Firstparse(json);
        LineInMain rs[] = new LineInMain[queue.size()];
        int i=0;
        for (JSONObject j : queue) {
            rs[i] = new LineInMain();
            // Every scanned object yields an entry, whether or not setFieldsFromJson reports
            // success.
            if(rs[i].setFieldsFromJson(j))
                rs[i] = rs[i];
            i++;
        }
        return rs;
    }

    public static LineInChipAllTimes[] JsonToLineInChipAllTimes(String json){
            try {
                // Returns null on any failure instead of a partial array.
                return LineInChipAllTimes.initFromJsArray(new JSONArray(json));
            }catch (Exception ex){
                return null;
            }

    }

    /**
     * Pairs the "participant" object with the first line of the "compline" array after setUnion. A
     * missing key, bad JSON or an empty line array all end in null; the last case comes through
     * the caught out-of-range index.
     */
    public static ParticipantWithCompLine getParticipantWithCompLine(String json){
        ParticipantWithCompLine rs = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonParticipant = jsonObject.getJSONObject("participant");
            JSONArray jsonCompLine = jsonObject.getJSONArray("compline");

            LineInEnrollment lineInEnrollment = new LineInEnrollment(jsonParticipant);


            LineInMain[] lineInMains;
            lineInMains = LineInMain.setUnion(LineInMain.initFromJsArray(jsonCompLine));

            rs = new ParticipantWithCompLine(lineInMains[0], lineInEnrollment);
        }
        catch (Exception e)
        {
          rs = null;
        }
        return rs;
    }

    public static Combine JsonToSectionsAndRolls(String json)
    {
        // Objects are expected in order, with all comproll lines first and then the sections.
        ConcurrentLinkedQueue<JSONObject> queue = FirstparseStatic(json);
        int i=0;
        ConcurrentLinkedQueue<CompSection> compSectionConcurrentLinkedQueue = new ConcurrentLinkedQueue<>();
        ConcurrentLinkedQueue<LineInComproll> lineInComprollQueue = new ConcurrentLinkedQueue<>();
        boolean rolls=true;
        for (JSONObject j : queue)
        {
            CompSection compSection = new CompSection();
            // Once an object fails as a LineInComproll, that object and every later one are read
            // as a CompSection. Sections missing any of the four fields are dropped.
            if(rolls)
            {
                try
                {
                    lineInComprollQueue.add(new LineInComproll(j));
                }
                catch (Exception e)
                {
                    rolls=false;
                }
            }
            if(!rolls)
            {
                try
                {
                    compSection.section = j.getInt("section");
                    compSection.name = j.getString("name");
                    compSection.Rolls = j.getInt("Rolls");
                    compSection.sex = j.getString("sex");
                    compSectionConcurrentLinkedQueue.add(compSection);
                }
                catch (Exception e)
                {

                }
            }

            i++;
        }
        LineInComproll[] lineInComprolls = new LineInComproll[lineInComprollQueue.size()];
        i=0;
        for (LineInComproll l : lineInComprollQueue)
        {
            lineInComprolls[i]=l;
            i++;
        }
        CompSection[] compSections = new CompSection[compSectionConcurrentLinkedQueue.size()];
        i=0;
        for (CompSection c : compSectionConcurrentLinkedQueue)
        {
            compSections[i]=c;
            i++;
        }
        // Only the comproll and section parts of the Combine are filled.
        return new Combine(null,lineInComprolls,compSections,null);
    }

    public static LineInEnrollment[] JsonToLineInEnrollmentBigSearch(String json)
    {
        ConcurrentLinkedQueue<JSONObject> queue = Firstparse(json);
        int i=0;
        LineInEnrollment[] lineInEnrollments = new LineInEnrollment[queue.size()];
        for (JSONObject j : queue)
        {
            // One enrollment per scanned object, in text order.
            LineInEnrollment lineInEnrollment = new LineInEnrollment(j);
            lineInEnrollments[i] = lineInEnrollment;
            i++;
        }
        return lineInEnrollments;
    }

    /**
     * Cuts the text into objects without a full parser. Each pass skips to the next '{', copies up
     * to but not including the next '}', adds the closing brace and tries to parse the piece. For
     * "[{"a":1},{"b":2}]" this gives {"a":1} and {"b":2}; the last pass finds no '{' and reaches
     * the end, and its lone "}" fails and is skipped. Every object is cut at its first '}', so the
     * input is expected to hold flat objects. Empty text gives an empty queue.
     */
    public static ConcurrentLinkedQueue<JSONObject> Firstparse (String text)
    {
        ConcurrentLinkedQueue<JSONObject> queue = new ConcurrentLinkedQueue<>();
        int i=0;
        int j;
        while (i<text.length() && text.charAt(i)!=']')
        {
            while (i<text.length() && text.charAt(i)!='{')
                i++;
            j=i;
            String json="";
            while (i<text.length() && text.charAt(i)!='}') {
                // j starts equal to i and moves with it, so charAt(j) is the same character as
                // charAt(i).
                json = json + text.charAt(j);
                j++;
                i++;
            }
            json = json+'}';
            try {
                queue.add(new JSONObject(json));
            }
            catch (Exception e)
            {

            }
        }
        return queue;
    }

    /**
     * Runs the same scan as Firstparse and gives the same queue for the same text.
     */
    public static ConcurrentLinkedQueue<JSONObject> FirstparseStatic (String text)
    {
        ConcurrentLinkedQueue<JSONObject> queue = new ConcurrentLinkedQueue<>();
        int i=0;
        int j;
        while (i<text.length() && text.charAt(i)!=']')
        {
            while (i<text.length() && text.charAt(i)!='{')
                i++;
            j=i;
            String json="";
            while (i<text.length() && text.charAt(i)!='}') {
                json = json + text.charAt(j);
                j++;
                i++;
            }
            json = json+'}';
            try {
                queue.add(new JSONObject(json));
            }
            catch (Exception e)
            {

            }
        }
        return queue;
    }
}
