/*
 * Counts rows in an Oracle database by running fixed SQL queries over JDBC. Callers first set the
 * user and password with setUser and setOpswd. They then call one of the three count getters,
 * which each pass a built query string to getdatafromdbd and store its result in a per-instance
 * field. getdatafromdbd opens a new connection for every call, reads the first column of the
 * result and closes the connection. The credentials are static, so every instance shares them,
 * while the counts live in each instance.
 */
package application;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class GetDataFromNsac {
	/**
	 * Each getter overwrites its field with the fresh result before returning it, so the field
	 * only mirrors the last call.
	 */
	private int NA_PROJ_COUNT, ASIA_PROJ_COUNT, EGI_CGI_NPC;
	/**
	 * Kept between calls: if a query returns no rows, the loop never assigns it and the previous
	 * call's value (0 on a new instance) is returned.
	 */
	private int data;
	/**
	 * Static, so setting either on any instance changes the login for all instances; unset values
	 * are concatenated into the URL as the text "null".
	 */
	private static String user, Opswd;

	/**
	 * Assigns the shared static field, not a per-instance copy.
	 */
	public void setUser(String user) {
		GetDataFromNsac.user = user;
	}

	public void setOpswd(String opswd) {
		Opswd = opswd;
	}

	/**
	 * Counts rows of a union of two grouped queries over stores in time group '2' or '3' on the
	 * day before the 'SACSYS' business date, using the hierarchy structure (P01 or P02) with the
	 * latest effective date not after that day.
	 */
	public int getNA_PROJ_COUNT() {
		
		NA_PROJ_COUNT = getdatafromdbd("SELECT COUNT(*) as NA_PROJ from "
				+ "(select OH.HIER_ELM_NBR as \"Company number\", OH.HIER_ELM_NM as \"Company Name\", ST.TIME_GROUP as \"Time group\", SSD.STORE, "
				+ "SSD.TRANSACTION_DATE as \"Sales Date\", case when count(SSD.STORE)> 1 then 'Y'  end as \"Projection indicator\" "
				+ "from REVGAP.SAC_STORE_DAY SSD, REVGAP.STORES ST, MV_STORE_HIERARCHY MSH,ORG_HIERARCHY OH where MSH.HIER_STRC_ID "
				+ "in (SELECT HIER_STRC_ID FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_EFF_DATE =(SELECT MAX(HIER_STRC_EFF_DATE) "
				+ "FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_ID IN ('P01','P02') AND HIER_STRC_EFF_DATE <= ((select business_date-1 "
				+ "from sys_variables where PGM_ID = 'SACSYS'))))"
				+ "and ST.TIME_GROUP in ('2','3') AND SSD.STORE_POLL_IND IN ('P','PE','AE') AND SSD.STORE = ST.STORE and MSH.LEVEL_4 = OH.HIER_ELM_NBR "
				+ "and MSH.STORE = SSD.STORE and OH.HIER_LVL_NBR = '4' and SSD.TRANSACTION_DATE in (select business_date-1 from sys_variables where PGM_ID = 'SACSYS') "
				+ "group by OH.HIER_ELM_NBR, OH.HIER_ELM_NM, SSD.STORE, SSD.TRANSACTION_DATE, ST.TIME_GROUP \r\n" + 
				"UNION "+ 
				"select OH.HIER_ELM_NBR as \"Company number\", OH.HIER_ELM_NM as \"Company Name\", ST.TIME_GROUP as \"Time group\", SSD.STORE, "
				+ "SSD.TRANSACTION_DATE as \"Sales Date\", case when count(SSD.STORE)> 1 then 'N'  end as \"Projection indicator\" from REVGAP.SAC_STORE_DAY "
				+ "SSD, REVGAP.STORES ST, MV_STORE_HIERARCHY MSH,ORG_HIERARCHY OH where MSH.HIER_STRC_ID in (SELECT HIER_STRC_ID FROM REVGAP.HIER_STRUCTURE "
				+ "WHERE HIER_STRC_EFF_DATE =(SELECT MAX(HIER_STRC_EFF_DATE) FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_ID IN ('P01','P02') AND HIER_STRC_EFF_DATE <= "
				+ "((select business_date-1 from sys_variables where PGM_ID = 'SACSYS'))))AND ST.TIME_GROUP in ('2','3') AND SSD.STORE_POLL_IND IN ('I') AND SSD.STORE "
				+ "= ST.STORE AND MSH.LEVEL_4 = OH.HIER_ELM_NBR AND MSH.STORE = SSD.STORE AND OH.HIER_LVL_NBR = '4' AND SSD.TRANSACTION_DATE = "
				+ "(select business_date-1 from sys_variables where PGM_ID = 'SACSYS') group by OH.HIER_ELM_NBR, OH.HIER_ELM_NM, SSD.STORE, SSD.TRANSACTION_DATE, "
				+ "ST.TIME_GROUP) A\r\n");
		
		return NA_PROJ_COUNT;
	}

	/**
	 * Same shape and date rule as getNA_PROJ_COUNT, but only for stores in time group '5'.
	 */
	public int getASIA_PROJ_COUNT() {
		
		ASIA_PROJ_COUNT = getdatafromdbd("SELECT COUNT(*) as count from "
				+ "(select OH.HIER_ELM_NBR as \"Company Number\", OH.HIER_ELM_NM as \"Company Name\", ST.TIME_GROUP as \"Time group\", SSD.STORE, "
				+ "SSD.TRANSACTION_DATE as \"Sales Date\", case when count(SSD.STORE)> 1 then 'Y'  end as \"Projection indicator\" from REVGAP.SAC_STORE_DAY "
				+ "SSD, REVGAP.STORES ST, MV_STORE_HIERARCHY MSH,ORG_HIERARCHY OH where MSH.HIER_STRC_ID in (SELECT HIER_STRC_ID FROM REVGAP.HIER_STRUCTURE "
				+ "WHERE HIER_STRC_EFF_DATE =(SELECT MAX(HIER_STRC_EFF_DATE) FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_ID IN ('P01','P02') AND HIER_STRC_EFF_DATE <= "
				+ "((select business_date-1 from sys_variables where PGM_ID = 'SACSYS'))))"
				+ "and ST.TIME_GROUP in ('5') AND SSD.STORE_POLL_IND IN ('P','PE','AE')AND SSD.STORE = ST.STORE and MSH.LEVEL_4 = OH.HIER_ELM_NBR "
				+ "and MSH.STORE = SSD.STORE and OH.HIER_LVL_NBR = '4' and SSD.TRANSACTION_DATE in (select business_date-1 from sys_variables where PGM_ID = 'SACSYS') "
				+ "group by OH.HIER_ELM_NBR, OH.HIER_ELM_NM, SSD.STORE, SSD.TRANSACTION_DATE, ST.TIME_GROUP \r\n" + 
				"UNION "
				+ "select OH.HIER_ELM_NBR as \"Company number\", OH.HIER_ELM_NM as \"Company Name\", ST.TIME_GROUP as \"Time group\", SSD.STORE, "
				+ "SSD.TRANSACTION_DATE as \"Sales Date\", case when count(SSD.STORE)> 1 then 'N'  end as \"Projection indicator\" from REVGAP.SAC_STORE_DAY "
				+ "SSD, REVGAP.STORES ST, MV_STORE_HIERARCHY MSH,ORG_HIERARCHY OH where MSH.HIER_STRC_ID in (SELECT HIER_STRC_ID FROM REVGAP.HIER_STRUCTURE "
				+ "WHERE HIER_STRC_EFF_DATE =(SELECT MAX(HIER_STRC_EFF_DATE) FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_ID IN ('P01','P02') AND HIER_STRC_EFF_DATE <= "
				+ "((select business_date-1 from sys_variables where PGM_ID = 'SACSYS'))))AND ST.TIME_GROUP in ('5') AND SSD.STORE_POLL_IND IN ('I') AND SSD.STORE = "
				+ "ST.STORE AND MSH.LEVEL_4 = OH.HIER_ELM_NBR AND MSH.STORE = SSD.STORE AND OH.HIER_LVL_NBR = '4' AND SSD.TRANSACTION_DATE = (select business_date-1 from sys_variables "
				+ "where PGM_ID = 'SACSYS') group by OH.HIER_ELM_NBR, OH.HIER_ELM_NM, SSD.STORE, SSD.TRANSACTION_DATE, ST.TIME_GROUP) A\r\n");
		return ASIA_PROJ_COUNT;
	}

	public int getEGI_CGI_NPC() {
		
		// The aliases are unquoted here, unlike the other queries, so the outer WHERE can refer to
		// Sales_Date without quotes and still match the column.
		EGI_CGI_NPC = getdatafromdbd("SELECT count(*) "
				+ "from\r\n"
				+ "(select OH.HIER_ELM_NBR AS Company_Number, OH.HIER_ELM_NM AS Company_Name, ST.TIME_GROUP as \"Time group\", SSD.STORE, "
				+ "SSD.TRANSACTION_DATE AS Sales_Date, case when count(SSD.STORE)> 1 then 'Y'  end as "
				+ "\"Projection indicator\" from REVGAP.SAC_STORE_DAY SSD, REVGAP.STORES ST, MV_STORE_HIERARCHY MSH,ORG_HIERARCHY OH where "
				+ "MSH.HIER_STRC_ID in (SELECT HIER_STRC_ID FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_EFF_DATE =(SELECT MAX(HIER_STRC_EFF_DATE) "
				+ "FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_ID IN ('P01','P02') AND "
				+ "HIER_STRC_EFF_DATE <= ((select business_date-1 from sys_variables where PGM_ID = 'SACSYS'))))"
				+ "and ST.TIME_GROUP in ('5') and OH.HIER_ELM_NBR NOT IN (51,52,56,57,58) AND SSD.STORE_POLL_IND IN ('P','PE','AE')AND SSD.STORE = "
				+ "ST.STORE and MSH.LEVEL_4 = OH.HIER_ELM_NBR and MSH.STORE = SSD.STORE and OH.HIER_LVL_NBR = '4' and SSD.TRANSACTION_DATE <= "
				+ "(select business_date-1 from sys_variables where PGM_ID = 'SACSYS') group by OH.HIER_ELM_NBR, OH.HIER_ELM_NM, SSD.STORE, "
				+ "SSD.TRANSACTION_DATE, ST.TIME_GROUP \r\n" + 
				" UNION "
				+ "select OH.HIER_ELM_NBR AS Company_Number, OH.HIER_ELM_NM AS Company_Name, ST.TIME_GROUP as \"Time group\", SSD.STORE, SSD.TRANSACTION_DATE "
				+ "AS Sales_Date, case when count(SSD.STORE)> 1 then 'N'  end as \"Projection indicator\" from REVGAP.SAC_STORE_DAY SSD, REVGAP.STORES ST, "
				+ "MV_STORE_HIERARCHY MSH,ORG_HIERARCHY OH where MSH.HIER_STRC_ID in (SELECT HIER_STRC_ID FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_EFF_DATE "
				+ "=(SELECT MAX(HIER_STRC_EFF_DATE) FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_ID IN ('P01','P02') AND HIER_STRC_EFF_DATE <= "
				+ "((select business_date-1 from sys_variables where PGM_ID = 'SACSYS'))))AND ST.TIME_GROUP in ('5') and OH.HIER_ELM_NBR NOT IN "
				+ "(51,52,56,57,58) AND SSD.STORE_POLL_IND IN ('I') AND SSD.STORE = ST.STORE AND MSH.LEVEL_4 = OH.HIER_ELM_NBR AND MSH.STORE = SSD.STORE "
				+ "AND OH.HIER_LVL_NBR = '4' AND SSD.TRANSACTION_DATE <= (select business_date-1 from sys_variables where PGM_ID = 'SACSYS') "
				+ "group by OH.HIER_ELM_NBR, OH.HIER_ELM_NM, SSD.STORE, SSD.TRANSACTION_DATE, ST.TIME_GROUP\r\n" + 
				" UNION "
				+ "select OH.HIER_ELM_NBR AS Company_Number, OH.HIER_ELM_NM AS Company_Name, ST.TIME_GROUP as \"Time group\", SSD.STORE, SSD.TRANSACTION_DATE "
				+ "AS Sales_Date, case when count(SSD.STORE)> 1 then 'Y'  end as \"Projection indicator\" from REVGAP.SAC_STORE_DAY SSD, REVGAP.STORES ST, "
				+ "MV_STORE_HIERARCHY MSH,ORG_HIERARCHY OH where MSH.HIER_STRC_ID in (SELECT HIER_STRC_ID FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_EFF_DATE"
				+ " =(SELECT MAX(HIER_STRC_EFF_DATE) FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_ID IN ('P01','P02') AND HIER_STRC_EFF_DATE <= "
				+ "((select business_date-1 from sys_variables where PGM_ID = 'SACSYS'))))"
				+ "and ST.TIME_GROUP in ('1') AND SSD.STORE_POLL_IND IN ('P','PE','AE')AND SSD.STORE = ST.STORE and MSH.LEVEL_4 = OH.HIER_ELM_NBR"
				+ " and MSH.STORE = SSD.STORE and OH.HIER_LVL_NBR = '4' and SSD.TRANSACTION_DATE <= (select business_date-1 from sys_variables "
				+ "where PGM_ID = 'SACSYS') group by OH.HIER_ELM_NBR, OH.HIER_ELM_NM, SSD.STORE, SSD.TRANSACTION_DATE, ST.TIME_GROUP \r\n" + 
				" UNION "
				+ "select OH.HIER_ELM_NBR AS Company_Number, OH.HIER_ELM_NM AS Company_Name, ST.TIME_GROUP as \"Time group\", SSD.STORE, SSD.TRANSACTION_DATE "
				+ "AS Sales_Date, case when count(SSD.STORE)> 1 then 'N'  end as \"Projection indicator\" from REVGAP.SAC_STORE_DAY SSD, REVGAP.STORES ST, "
				+ "MV_STORE_HIERARCHY MSH,ORG_HIERARCHY OH where MSH.HIER_STRC_ID in (SELECT HIER_STRC_ID FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_EFF_DATE "
				+ "=(SELECT MAX(HIER_STRC_EFF_DATE) FROM REVGAP.HIER_STRUCTURE WHERE HIER_STRC_ID IN ('P01','P02') AND HIER_STRC_EFF_DATE <= "
				+ "((select business_date-1 from sys_variables where PGM_ID = 'SACSYS'))))AND ST.TIME_GROUP in ('1') AND SSD.STORE_POLL_IND IN ('I') "
				+ "AND SSD.STORE = ST.STORE AND MSH.LEVEL_4 = OH.HIER_ELM_NBR AND MSH.STORE = SSD.STORE AND OH.HIER_LVL_NBR = '4' AND "
				+ "SSD.TRANSACTION_DATE <= (select business_date-1 from sys_variables where PGM_ID = 'SACSYS') "
				+ "group by OH.HIER_ELM_NBR, OH.HIER_ELM_NM, SSD.STORE, SSD.TRANSACTION_DATE, ST.TIME_GROUP )   \r\n"
				+ " WHERE Sales_Date > SYSDATE - 1\r\n");
		return EGI_CGI_NPC;
	}

	/**
	 * Runs the query text exactly as given, with no parameters, and returns the integer in the
	 * first column of the last row read.
	 */
	public int getdatafromdbd(String Query) {
		

		Connection con = null;
		try {
			// Loads the Oracle driver class; if it is missing, the ClassNotFoundException is
			// caught below and rethrown wrapped.
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// Thin-driver URL of the form user/password@descriptor, where "_ts" is always appended
			// to the shared user name.
			con = DriverManager.getConnection("jdbc:oracle:thin:" + user + "_ts/" + Opswd + "@" + "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)" + "(HOST=db-scan.corp.example)(PORT=1521))"
					+ "(CONNECT_DATA=(SERVICE_NAME=REVDB.corp.example)(SERVER=dedicated))))");

			// Creating the Database Statement
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(Query);

			// The COUNT queries return one row, so data ends up as that count; with more rows,
			// only the last one's value is kept.
			while (rs.next()) {
				data = rs.getInt(1);
				// Reads the same column a second time just to print it; this does not change data.
				System.out.println("Get nsac data:" + rs.getInt(1));
			}
		} catch (Exception e) {
			// The error is printed and thrown on, so that no earlier call's count is returned for it.
			System.out.println(e);
			throw new RuntimeException(e);
		} finally {
			// Closing the connection closes its statement and result set too, after a failure as well.
			if (con != null) {
				// A failure while closing is only printed, so it neither hides an exception thrown
				// above nor stops a normal return.
				try {
					con.close();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}
		// Returns the field rather than a local, which is why an empty result gives back an older
		// value.
		return data;

	}

}
