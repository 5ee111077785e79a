package com.quavabex.maps.requestresponse;

import java.util.ArrayList;

/**
 * Reply of getquestions: the JSON keys are status and response, a list of questions with question
 * and answer.
 */
public class GetQuestionsRequestResponse
{
    boolean status;
    ArrayList<QuestionList> response;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<QuestionList> getResponse() {
        return response;
    }

    public static class QuestionList
    {
        String question;
        String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
