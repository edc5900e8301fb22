/*
 * Gathers the table names, column names and raw SQL strings that the data layer uses against a
 * SQLite database shipped prebuilt in the assets. Three of the strings are full joins: test
 * results with their questions, wrong answers counted per category, and pushed questions matched
 * against local ones. The open helper delegates to the two static lifecycle methods. onCreate
 * builds nothing because the helper copies the prebuilt file into place, and onUpgrade only logs
 * before calling onCreate, so the schema is never altered from here.
 */
package com.dorterel.otto.io;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class HONKdb {
	public static final String LOG_TAG = "honk";
	private static final int DATABASE_VERSION = 1;
	public static final String SCHOOLS_TABLE = "schools";
	public static final String TESTS_TABLE = "tests";
	public static final String CATEGORIES_TABLE = "categories";
	public static final String QUESTION_TABLE = "questions";
	public static final String TEST_RESULTS_TABLE = "test_results";
	public static final String PACKAGES_TABLE = "packages";
	/**
	 * Joins each answer row of one test with its question; the single ? binds the test id, which
	 * is matched against test_results.id. Because it is a LEFT JOIN, an answer whose question_id
	 * has no matching questions.id still comes back, with null question columns.
	 */
	public static final String RAWQUERY_POSTTEST = 
			"select test_results._id, question, description, answer1, answer2, answer3, answer4, question_id, test_results.incorrect, test_results.last_answer, questions._id, questions.id, difficulty, answer_key from test_results LEFT JOIN questions ON test_results.question_id = questions.id where test_results.id = ? order by test_results.id";
	/**
	 * Counts wrong answers per category. Only rows with incorrect = 1 pass the filter, so the sum
	 * is the number of misses, grouped by category id and short description (columns 1 and 2) and
	 * sorted by that sum, largest first. For example, three misses in one category and one in
	 * another return rows with 3 and then 1. Misses whose question or category has no match group
	 * under a null category.
	 */
	public static final String RAWQUERY_ERRORS_BY_CATEGORY = 
			"select  categories._id, categories.cat_short_desc, sum(test_results.incorrect) AS incorrect from test_results LEFT JOIN questions ON questions.id = question_id LEFT JOIN categories ON categories.category = questions.category where test_results.incorrect = 1 group by 1, 2 order by 3 desc;";
	
	public static final String PUSH_REQUESTED_TABLE = "push_requested";

	public static final String PUSH_QUESTIONS_TABLE = "push_questions";
	public static final String PUSH_QUESTIONS_NODE_TABLE = "push_questions_node";

	/**
	 * Lists every pushed question with qid taken from the local questions table; qid is null when
	 * no local question has the same id, which separates new rows from ones already present. Rows
	 * come back in push_questions._id order.
	 */
	public static final String RAWQUERY_NEEDS_UPDATE = 
			"select push_questions._id, push_questions.id, questions.id as qid, push_questions.package, push_questions.category, push_questions.gentimestamp, push_questions.active, push_questions.question, push_questions.answer1, push_questions.answer2, push_questions.answer3, push_questions.answer4, push_questions.answer_key,  push_questions.description, push_questions.process_flag from push_questions  LEFT JOIN questions ON  push_questions.id = questions.id order by 1;";
	
	/**
	 * Row id column; HONKdbTripmapSerialUpdateService builds its update filter on it, and Android
	 * cursor adapters expect a column of this name.
	 */
	public static final String KEY_ROWID = "_id";
	// QUESTION Table Columns names
	public static final String COL_ID = "id";
	public static final String COL_CATEGORY = "category";
	public static final String COL_SUBCATEGORY = "subcategory";
	public static final String COL_ACTIVE = "active";
	public static final String COL_QUESTION = "question";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_ANSWER1 = "answer1";
	public static final String COL_ANSWER2 = "answer2";
	public static final String COL_ANSWER3 = "answer3";
	public static final String COL_ANSWER4 = "answer4";
	public static final String COL_ANSWER_KEY = "answer_key";
	public static final String COL_DIFFICULTY = "difficulty";
	public static final String COL_URI = "uri";
	public static final String COL_SKU = "sku";
	public static final String COL_PACKAGE = "package";
	
	public static final String COL_AD_COST = "ad_cost";
	public static final String COL_ABOUT = "about";
	public static final String COL_GENTIMESTAMP = "gentimestamp";
	public static final String COL_CHANGEDTIMESTAMP = "changedtimestamp";
	public static final String COL_TESTTIMESTAMP = "testtimestamp";
	public static final String COL_WEB_URL = "web_url";
	public static final String COL_ICON_URL = "icon_url";
	public static final String COL_BRANDING = "branding";
	public static final String COL_BRANDINGCODE= "brandingcode";
	public static final String COL_SUBCATEGORYORDER= "subcategoryorder";
	
	// SCHOOLS Table Column names
	public static final String COL_SCHOOL_NAME = "school_name";
	public static final String COL_SCHOOL_COLOR = "school_color";
	public static final String COL_EXAM_DATE = "exam_date";
	
	// TESTS Table Column names
	public static final String COL_TEST_DATE = "test_date";
	public static final String COL_LAST_ANSWER = "last_answer";
	public static final String COL_CORRECT = "correct";
	public static final String COL_INCORRECT = "incorrect";
	public static final String COL_COST = "cost";
	public static final String COL_NO_QUESTIONS = "no_questions";
	
	// Categories Table Column names
	public static final String COL_PERCENT_COMPLETE = "percent_complete";
	public static final String COL_LAST_PRACTICE_ANSWER = "last_practice_answer";
	public static final String COL_NO_CORRECT = "no_correct";
	public static final String COL_NO_INCORRECT = "no_incorrect";
	public static final String COL_NO_MILLISECONDS = "no_milliseconds";
	public static final String COL_CAT_SHORT_DESC = "cat_short_desc";
	public static final String COL_CAT_DESCRIPTION = "cat_description";
	
	// Package table Column names
	public static final String COL_INSTALLED = "installed";
	public static final String COL_FUTURE = "future";
	public static final String COL_PULLED_STATUS = "pulled_status";
	
	/**
	 * Holds a questions.id value, not questions._id, matching the join conditions in the raw
	 * queries above.
	 */
	public static final String COL_QUESTION_ID = "question_id";
	
	public static final String COL_CAT_LEVEL = "cat_level";
	public static final String COL_STATUS = "status" ;
	public static final String COL_INFO_LINK = "info_link";
	public static final String COL_ORDER_NO = "order_no";
	
	public static final String COL_PROCESS_FLAG = "process_flag";
	
	//setup vars for the honknet progressBar

	public static final String COL_NUMBER_REQUESTED = "number_requested";
	public static final String COL_NUMBER_RECEIVED = "number_received";
	public static final String COL_NUMBER_INSERTED = "number_inserted";
	public static final String COL_NUMBER_UPDATED = "number_updated";
	
	public static final String COL_SOURCE_DESCRIPTION = "source_description";
	
	// The database ships prebuilt in the assets, so nothing is created here
	public static void onCreate(SQLiteDatabase database) {
	}
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
		Log.w(LOG_TAG, "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");

		// onCreate has an empty body, so an upgrade only logs the version change and leaves the
		// existing tables and rows as they are.
		onCreate(database);
	}
}
