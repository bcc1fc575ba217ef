/*
 * Runs fixed SQL queries over JDBC and returns one float each; every public getter passes its
 * query to getdatafromDB2, stores the result in its field and returns it. Four getters compute a
 * percentage of closed stores, and two return counts that Main casts to int. The URL, user and
 * password are static, so setUser and setPassword must be called before any getter and apply to
 * every instance. Each query opens and closes its own connection, and WITH UR reads at
 * uncommitted-read isolation, without waiting on row locks.
 */
package application;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class getPolldata {

	private float TG2POLL;
	private float TG3POLL;
	private float TG5POLL;
	private float US_GID_CLS;
	private float RA_NPC ;
	private float SUSPENDED_STR_COUNT;
	/**
	 * Holds the last value read on this instance; a query returning no rows leaves it unchanged,
	 * so getdatafromDB2 then returns the earlier value, or 0.0 on the first call.
	 */
	private float data;
	private static String jdbcClassName="com.ibm.db2.jcc.DB2Driver";
    private static String url="jdbc:db2://db2host.example:60004/DB2PLUW";
    /**
     * Static, so a value set through any instance is seen by all instances.
     */
    private static String user;
    private static String password;
	
	public float getTG2POLL() {
		// Closed stores (STR_OPN_IND 'C') in time group 2 on the sales date, as a percentage of
		// all group-2 stores on that date. The date is the first 10 characters of the SUSSYS
		// control parameter, formatted MM/DD/YYYY. The union with SELECT 1 makes the denominator
		// max(total, 1): 45 closed of 60 gives 75.00, and 0 of 0 gives 0 / 1 = 0.00 instead of a
		// division by zero. DECIMAL(...,9,2) keeps two decimals.
		TG2POLL = getdatafromDB2(new StringBuilder(
				"SELECT DECIMAL(((DOUBLE(max(A.WS_COS_CLOSEDTG2))/DOUBLE(max(B.WS_COS_TOTALTG2)))*100),9,2) ")
						.append("from (SELECT COUNT(*)  AS WS_COS_CLOSEDTG2 ")
						.append("FROM DSDT0001.TTPS_STR_POL_STAT B   WHERE   STR_SLS_DT      in (")
						.append("SELECT VARCHAR_FORMAT(SUBSTR(CTL_PARM,1,10), 'MM/DD/YYYY')from DCNTRL01.TPRM_CONTROL_PARM ")
						.append("where APPL_PGM_ID ='SUSSYS') ").append("AND   STR_OPN_IND     = 'C' ")
						.append("AND STR_TM_GRP_CD =2) A, (SELECT COUNT(*)   AS WS_COS_TOTALTG2  ")
						.append("FROM  DSDT0001.TTPS_STR_POL_STAT A WHERE   STR_SLS_DT      in ")
						.append("(SELECT VARCHAR_FORMAT(SUBSTR(CTL_PARM,1,10), 'MM/DD/YYYY')from DCNTRL01.TPRM_CONTROL_PARM ")
						.append("where APPL_PGM_ID ='SUSSYS') ")
						.append("AND STR_TM_GRP_CD =2 union SELECT 1 AS WS_COS_TOTALTG2 FROM sysibm.sysdummy1) B WITH UR")
						.toString());
	    return TG2POLL;
	}

	/**
	 * Writes the static field, so it changes the user for every instance.
	 */
	public void setUser(String user) {
		getPolldata.user = user;
	}



	public void setPassword(String password) {
		getPolldata.password = password;
	}



	public float getTG3POLL() {
		// The same calculation as getTG2POLL, with STR_TM_GRP_CD 3.
		TG3POLL = getdatafromDB2("SELECT DECIMAL(((DOUBLE(max(A.WS_COS_CLOSEDTG3))/DOUBLE(max(B.WS_COS_TOTALTG3)))*100),9,2) from (SELECT COUNT(*)  AS WS_COS_CLOSEDTG3 FROM DSDT0001.TTPS_STR_POL_STAT B   WHERE   STR_SLS_DT      in (SELECT VARCHAR_FORMAT(SUBSTR(CTL_PARM,1,10), 'MM/DD/YYYY')from DCNTRL01.TPRM_CONTROL_PARM where APPL_PGM_ID ='SUSSYS') AND   STR_OPN_IND     = 'C' AND STR_TM_GRP_CD =3) A, (SELECT COUNT(*)   AS WS_COS_TOTALTG3  FROM  DSDT0001.TTPS_STR_POL_STAT A WHERE   STR_SLS_DT      in (SELECT VARCHAR_FORMAT(SUBSTR(CTL_PARM,1,10), 'MM/DD/YYYY')from DCNTRL01.TPRM_CONTROL_PARM where APPL_PGM_ID ='SUSSYS') AND STR_TM_GRP_CD =3 union SELECT 1 AS WS_COS_TOTALTG3 FROM sysibm.sysdummy1) B WITH UR");
		return TG3POLL;
	}


	public float getTG5POLL() {
		// The same calculation with STR_TM_GRP_CD 5; the leading line break is whitespace the SQL
		// parser ignores.
		TG5POLL = getdatafromDB2(new StringBuilder("\r\n" + 
				"SELECT DECIMAL(((DOUBLE(max(A.WS_COS_CLOSEDTG5))/DOUBLE(max(B.WS_COS_TOTALTG5)))*100),9,2) ")
		.append("from (SELECT COUNT(*)  AS WS_COS_CLOSEDTG5 ")
		.append("FROM DSDT0001.TTPS_STR_POL_STAT B   WHERE   STR_SLS_DT in ")
		.append("(SELECT VARCHAR_FORMAT(SUBSTR(CTL_PARM,1,10), 'MM/DD/YYYY')from DCNTRL01.TPRM_CONTROL_PARM ")
		.append("where APPL_PGM_ID ='SUSSYS') ")
		.append("AND   STR_OPN_IND     = 'C' ")
		.append("AND STR_TM_GRP_CD =5) A, (SELECT COUNT(*)   AS WS_COS_TOTALTG5  ")
		.append("FROM  DSDT0001.TTPS_STR_POL_STAT A WHERE   STR_SLS_DT      in (SELECT VARCHAR_FORMAT(SUBSTR(CTL_PARM,1,10), 'MM/DD/YYYY')")
		.append("from DCNTRL01.TPRM_CONTROL_PARM ")
		.append("where APPL_PGM_ID ='SUSSYS') ")
		.append("AND STR_TM_GRP_CD =5 union SELECT 1 AS WS_COS_TOTALTG5 FROM sysibm.sysdummy1) B WITH UR ")
		.toString());
	    return TG5POLL;
	}


	public float getUS_GID_CLS() {
		// Same percentage shape, without a time-group filter, limited to stores listed under
		// HIER_ELM_02_NBR 7 in the hierarchy structure with the latest HIER_STRC_EFF_DATE. Both
		// numerator and denominator apply that limit, and SELECT 1 again keeps the divisor at
		// least 1.
		US_GID_CLS = getdatafromDB2("SELECT DECIMAL(((DOUBLE(max(A.CLOSEDGID))/DOUBLE(max(B.TOTALGID)))*100),9,2) from (SELECT COUNT(*)  AS CLOSEDGID FROM DSDT0001.TTPS_STR_POL_STAT B   WHERE   STR_SLS_DT      in (SELECT VARCHAR_FORMAT(SUBSTR(CTL_PARM,1,10), 'MM/DD/YYYY')from DCNTRL01.TPRM_CONTROL_PARM where APPL_PGM_ID ='SUSSYS') AND   STR_OPN_IND     = 'C' AND STR_NBR IN  (SELECT HIER_ELM_16_NBR FROM DCNTRL01.TSHS_STR_HIER_SLS D WHERE HIER_ELM_02_NBR in (7)  AND HIER_STRC_NBR=(SELECT HIER_STRC_NBR FROM DCNTRL01.TSTH_STR_HIER where HIER_STRC_EFF_DATE IN ( SELECT MAX(HIER_STRC_EFF_DATE) FROM DCNTRL01.TSTH_STR_HIER)))) A, (SELECT COUNT(*)   AS TOTALGID  FROM  DSDT0001.TTPS_STR_POL_STAT A WHERE   STR_SLS_DT      in (SELECT VARCHAR_FORMAT(SUBSTR(CTL_PARM,1,10), 'MM/DD/YYYY')from DCNTRL01.TPRM_CONTROL_PARM where APPL_PGM_ID ='SUSSYS') AND STR_NBR IN  (SELECT HIER_ELM_16_NBR FROM DCNTRL01.TSHS_STR_HIER_SLS C WHERE HIER_ELM_02_NBR in (7)  AND HIER_STRC_NBR=(SELECT HIER_STRC_NBR FROM DCNTRL01.TSTH_STR_HIER where HIER_STRC_EFF_DATE IN ( SELECT MAX(HIER_STRC_EFF_DATE) FROM DCNTRL01.TSTH_STR_HIER))) union SELECT 1 AS TOTALGID FROM sysibm.sysdummy1) B WITH UR ");
		return US_GID_CLS;
	}


	public float getRA_NPC() {
		// Counts distinct store, date and name strings for yesterday (CURRENT DATE - 1 DAY) with
		// audit status 'MIS'. Stores with a row for that date in any of the three NOT EXISTS
		// tables are left out. Time groups 2 and 3 count, plus group 5 only for the listed
		// HIER_ELM_04_NBR values; DISTINCT collapses duplicate join rows.
		RA_NPC = getdatafromDB2("SELECT COUNT(*) as RA_NPC FROM (SELECT DISTINCT SHS.HIER_ELM_16_NBR concat  ',' concat STO.SLS_TXN_DT concat  ','  concat SHS.HIER_ELM_04_NM  concat  ',' concat SHS.HIER_ELM_13_NM concat ',' FROM DCNTRL01.TSHS_STR_HIER_SLS SHS ,DSALES03.TSTO_STR_TOT STO WHERE SHS.HIER_STRC_NBR IN (SELECT HIER_STRC_NBR FROM DCNTRL01.TSTH_STR_HIER where HIER_STRC_EFF_DATE IN ( SELECT MAX(HIER_STRC_EFF_DATE) FROM DCNTRL01.TSTH_STR_HIER)) AND SHS.HIER_ELM_16_NBR = STO.SELL_STR_NBR AND STO.SLS_TXN_DT = (CURRENT DATE - 1 DAY) AND STO.STR_AUD_STAT_CD = 'MIS' AND NOT EXISTS (SELECT 'X' FROM DSDT0001.TSUG_SUS_GRP_TXN SUG WHERE SUG.STR_NBR = STO.SELL_STR_NBR AND SUG.SLS_TXN_DT = STO.SLS_TXN_DT ) AND NOT EXISTS (SELECT 'X' FROM DCNTRL01.TSPC_STR_POLL_CTL SPC WHERE SPC.SELL_STR_NBR = STO.SELL_STR_NBR AND SPC.SLS_TXN_DT = STO.SLS_TXN_DT ) AND NOT EXISTS (SELECT 'X' FROM DCNTRL01.TSSC_SLS_SUS_CTL SSC WHERE SSC.SELL_STR_NBR = STO.SELL_STR_NBR AND SSC.SLS_TXN_DT = STO.SLS_TXN_DT ) AND (STR_TM_GRP_CD IN (2,3) OR (STR_TM_GRP_CD IN (5) AND HIER_ELM_04_NBR IN (51,52,56,57,58) ))) A WITH UR");
	    return RA_NPC;
	}

	public float getSUSPENDED_STR_COUNT() {
		// Counts each STR_NBR once across all dates with code 'SN' and reason other than 'T'.
		SUSPENDED_STR_COUNT = getdatafromDB2(new StringBuilder(" SELECT COUNT(DISTINCT STR_NBR) FROM DSDT0001.TSUG_SUS_GRP_TXN ")
				.append("WHERE SLS_REGR_SUS_CD = 'SN' AND SLS_SUS_RSN_CD <> 'T' WITH UR")
				.toString());
		return SUSPENDED_STR_COUNT;
	}
	
	
	/**
	 * Returns the first column of the last row. A driver, connection or SQL failure is printed and
	 * thrown on, so that no other query's value is returned for it.
	 */
	public float getdatafromDB2(String query) {
		
		Connection connection=null;
		try {
			// Loads the driver class so DriverManager can find it for the jdbc URL.
			Class.forName(jdbcClassName);
		    connection=DriverManager.getConnection(url,user,password);	
		    PreparedStatement stmt = connection.prepareStatement(query);
		    ResultSet rset = stmt.executeQuery();
			  if (rset != null) {
				  // keeps the first column of the last row
				  while (rset.next())
				  {
				  	// getFloat gives 0 for SQL NULL; each query here yields one row, so the loop
				  	// runs once.
				  	data=rset.getFloat(1);
				  	System.out.println("Get db data: "+data);
				  }
			  }  	
		}catch(ClassNotFoundException e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}catch(SQLException e){
			e.printStackTrace();
			throw new RuntimeException(e);
	    }  
		finally {
			  if (connection != null) {
				  // Printed whenever a connection was opened, including when the query then threw.
				  System.out.println("Connected successfully.");
				  try {
					// A failure while closing is only printed; it does not change the returned
					// value.
					connection.close();
					System.out.println("Closed successfully.");
				} catch (SQLException e) {
					
					e.printStackTrace();
				}
			  }
		}
			
		// Reached only when no exception was thrown above.
		return data;
					
	}
	 
	
	
}
