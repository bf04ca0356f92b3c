package com.dalvevex.arbdatabase;

/**
 * Error codes for the database layer. Each value is "DB" followed by the last three digits of the
 * constant's name, so Error0001 holds "DB001" and Error0349 holds "DB349". Keep that pairing for
 * any new code so a reported code leads back to exactly one constant.
 */
public class ArbDbMeg {

	/**
	 * The numbering has gaps (no constant holds DB002, DB005 or DB016, among others). Always refer
	 * to a constant by name; building a code from a counter or index can produce a value no
	 * constant holds.
	 */
	public static final String Error0001 = "DB001"; //bug 
	/**
	 * DB003 and DB004 carry the same comment. The comment is only a hint, and the code is what
	 * tells the two call sites apart. Give each new call site its own code rather than reusing one
	 * whose comment happens to match.
	 */
	public static final String Error0003 = "DB003"; //InputStream null
	public static final String Error0004 = "DB004"; //InputStream null
	/**
	 * These are compile-time String constants, so their values are copied into every class that
	 * uses them. After changing a value, recompile those classes as well, or they keep the old
	 * code.
	 */
	public static final String Error0006 = "DB006"; //incorrect order value
	public static final String Error0007 = "DB007"; //no database
	public static final String Error0008 = "DB008"; //no database
	public static final String Error0009 = "DB009"; //unable to create backup path
	public static final String Error0010 = "DB010"; //no directory
	public static final String Error0011 = "DB011"; //no folder // no database
	public static final String Error0012 = "DB012"; //copy file database unsuccessful
	public static final String Error0013 = "DB013"; //copy file database unsuccessful
	public static final String Error0014 = "DB014"; //no file
	public static final String Error0015 = "DB015"; //the database file has not been created
	public static final String Error0017 = "DB017"; //backup file to sdcard unsuccessful
	public static final String Error0018 = "DB018"; //has file backup
	public static final String Error0019 = "DB019"; //folder for backup does not exist
	public static final String Error0020 = "DB020"; //backup file to sdcard unsuccessful
	public static final String Error0021 = "DB021"; //edit not enable
	public static final String Error0022 = "DB022"; //incorrect database value
	public static final String Error0023 = "DB023"; //it is not database password
	public static final String Error0024 = "DB024"; //upgrade not be found
	public static final String Error0025 = "DB025"; //upgrade failure
	public static final String Error0027 = "DB027"; //file not inputStream
	public static final String Error0028 = "DB028"; //file is not database
	public static final String Error0029 = "DB029"; //check version
	public static final String Error0030 = "DB030"; //version database incorrect
	public static final String Error0031 = "DB031"; //string no valid
	public static final String Error0033 = "DB033"; //id is null
	public static final String Error0035 = "DB035"; //upquery value 
	public static final String Error0036 = "DB036"; //delquery value no null
	public static final String Error0037 = "DB037"; //insert value between upquery value
	public static final String Error0038 = "DB038"; //the first upquery value
	public static final String Error0039 = "DB039"; //upquery value 
	public static final String Error0040 = "DB040"; //string no valid
	public static final String Error0041 = "DB041"; //error UserDir Delete
	public static final String Error0042 = "DB042"; //error UserDir Delete
	public static final String Error0043 = "DB043"; //error bitmap
	public static final String Error0044 = "DB044"; //no folder
	public static final String Error0046 = "DB046"; //upquery_value store null
	public static final String Error0047 = "DB047"; //upquery_value store value
	public static final String Error0048 = "DB048"; //string no valid
	public static final String Error0049 = "DB049"; //no upquery condition
	public static final String Error0050 = "DB050"; //string no valid
	public static final String Error0051 = "DB051"; //incorrect value column upquery
	public static final String Error0052 = "DB052"; //incorrect value column upquery check
	public static final String Error0053 = "DB053"; //null mode upquery
	public static final String Error0054 = "DB054"; //no upquery value
	public static final String Error0055 = "DB055"; //string no valid
	public static final String Error0056 = "DB056"; //no column upquery_condition
	public static final String Error0057 = "DB057"; //no column column
	public static final String Error0058 = "DB058"; //no condition where
	public static final String Error0059 = "DB059"; //upquery_condition incorrect after column
	public static final String Error0060 = "DB060"; //data cannot be replaced
	public static final String Error0061 = "DB061"; //resolve conflict number
	public static final String Error0062 = "DB062"; //science error
	public static final String Error0063 = "DB063"; //check value table upquery
	public static final String Error0065 = "DB065"; //upquery value 
	public static final String Error0066 = "DB066"; //download string no valid
	public static final String Error0067 = "DB067"; //string no valid
	public static final String Error0068 = "DB068"; //edit disable
	public static final String Error0069 = "DB069"; //create database unsuccessful
	public static final String Error0070 = "DB070"; //database columns unequal
	public static final String Error0071 = "DB071"; //database incorrect
	public static final String Error0072 = "DB072"; //edit enable before
	public static final String Error0073 = "DB073"; //not column file database
	public static final String Error0074 = "DB074"; //not open directory
	public static final String Error0075 = "DB075"; //not resize
	public static final String Error0076 = "DB076"; //not file 
	public static final String Error0077 = "DB077"; //no list
	public static final String Error0079 = "DB079"; //incorrect column where
	public static final String Error0080 = "DB080"; //edit database unsuccessful
	public static final String Error0081 = "DB081"; //incorrect column
	public static final String Error0082 = "DB082"; //incorrect column
	public static final String Error0083 = "DB083"; //value equal zero
	public static final String Error0084 = "DB084"; //delete database unsuccessful 
	public static final String Error0085 = "DB085"; //insert database string enable
	public static final String Error0086 = "DB086"; //the column does not exist
	public static final String Error0087 = "DB087"; //db is null
	public static final String Error0088 = "DB088"; //incorrect column
	public static final String Error0089 = "DB089"; //incorrect column
	public static final String Error0090 = "DB090"; //incorrect value column
	public static final String Error0091 = "DB091"; //incorrect condition value in
	public static final String Error0092 = "DB092"; //incorrect column orderby
	public static final String Error0093 = "DB093"; //compile sql unsuccessful
	public static final String Error0094 = "DB094"; //construct database incorrect
	public static final String Error0095 = "DB095"; //construct database incorrect
	public static final String Error0096 = "DB096"; //upgrade database error
	public static final String Error0097 = "DB097"; //construct database onUpgrade error
	public static final String Error0098 = "DB098"; //onOpen database error
	public static final String Error0099 = "DB099"; //database onCreate error
	public static final String Error0100 = "DB100"; //restore file is null
	public static final String Error0101 = "DB101"; //copy not successfull
	public static final String Error0102 = "DB102"; //restore database error failed
	public static final String Error0103 = "DB103"; //upgrade database error
	public static final String Error0104 = "DB104"; //incorrect column where
	public static final String Error0105 = "DB105"; //incorrect column where
	public static final String Error0106 = "DB106"; //incorrect column where
	public static final String Error0107 = "DB107"; //incorrect column where
	/**
	 * This run of codes shares one comment, and only the number separates them. Reusing one of
	 * them for a second check would make the two failures look the same to anyone reading the
	 * code.
	 */
	public static final String Error0108 = "DB108"; //incorrect column where
	public static final String Error0109 = "DB109"; //incorrect column where
	public static final String Error0111 = "DB111"; //value table
	public static final String Error0112 = "DB112"; //value table
	public static final String Error0113 = "DB113"; //unknown string
	public static final String Error0115 = "DB115"; //unknown string
	public static final String Error0117 = "DB117"; //incorrect column where
	public static final String Error0118 = "DB118"; //unknown condition type
	public static final String Error0119 = "DB119"; //incorrect condition value in
	public static final String Error0120 = "DB120"; //incorrect column where
	public static final String Error0121 = "DB121"; //incorrect column where
	public static final String Error0122 = "DB122"; //incorrect column where
	public static final String Error0123 = "DB123"; //incorrect column where
	public static final String Error0124 = "DB124"; //incorrect column where
	public static final String Error0125 = "DB125"; //incorrect column length where
	public static final String Error0126 = "DB126"; //incorrect column where
	public static final String Error0128 = "DB128"; //incorrect column where
	public static final String Error0129 = "DB129"; //error process sql
	public static final String Error0130 = "DB130"; //incorrect column where
	public static final String Error0131 = "DB131"; //incorrect column where
	public static final String Error0132 = "DB132"; //incorrect column where
	public static final String Error0133 = "DB133"; //incorrect column where
	public static final String Error0134 = "DB134"; //incorrect column where
	public static final String Error0135 = "DB135"; //incorrect column where
	public static final String Error0136 = "DB136"; //incorrect column where
	public static final String Error0137 = "DB137"; //incorrect column where
	public static final String Error0138 = "DB138"; //incorrect column where
	public static final String Error0139 = "DB139"; //incorrect column where
	public static final String Error0140 = "DB140"; //incorrect column where
	public static final String Error0141 = "DB141"; //incorrect column where
	public static final String Error0142 = "DB142"; //incorrect column where
	public static final String Error0143 = "DB143"; //incorrect column where
	public static final String Error0144 = "DB144"; //incorrect column where
	public static final String Error0145 = "DB145"; //incorrect column where
	public static final String Error0146 = "DB146"; //incorrect column where
	public static final String Error0147 = "DB147"; //incorrect column where
	public static final String Error0148 = "DB148"; //incorrect column where
	public static final String Error0149 = "DB149"; //incorrect column where
	public static final String Error0150 = "DB150"; //incorrect column where
	public static final String Error0151 = "DB151"; //incorrect column where
	public static final String Error0153 = "DB153"; //error condition
	public static final String Error0154 = "DB154"; //column join table
	public static final String Error0155 = "DB155"; //incorrect column where
	public static final String Error0156 = "DB156"; //column join table
	public static final String Error0157 = "DB157"; //incorrect column where
	public static final String Error0158 = "DB158"; //incorrect column where
	public static final String Error0159 = "DB159"; //incorrect column where
	public static final String Error0160 = "DB160"; //incorrect column where
	public static final String Error0161 = "DB161"; //incorrect column where
	public static final String Error0162 = "DB162"; //incorrect column where
	public static final String Error0163 = "DB163"; //incorrect column where
	public static final String Error0164 = "DB164"; //incorrect column where
	public static final String Error0165 = "DB165"; //incorrect column where
	public static final String Error0166 = "DB166"; //incorrect column where
	public static final String Error0167 = "DB167"; //incorrect column where
	public static final String Error0168 = "DB168"; //incorrect column where
	public static final String Error0169 = "DB169"; //incorrect column where
	public static final String Error0170 = "DB170"; //incorrect column where
	public static final String Error0171 = "DB171"; //incorrect condition value in
	public static final String Error0172 = "DB172"; //incorrect column where
	public static final String Error0174 = "DB174"; //incorrect column where
	public static final String Error0175 = "DB175"; //error process sql
	public static final String Error0176 = "DB176"; //incorrect column where
	public static final String Error0177 = "DB177"; //incorrect column where
	public static final String Error0178 = "DB178"; //incorrect column where
	public static final String Error0179 = "DB179"; //incorrect column where
	public static final String Error0180 = "DB180"; //incorrect column where
	public static final String Error0181 = "DB181"; //incorrect column where
	public static final String Error0182 = "DB182"; //incorrect column where
	public static final String Error0183 = "DB183"; //incorrect column where
	public static final String Error0184 = "DB184"; //incorrect column where
	public static final String Error0185 = "DB185"; //incorrect column where
	public static final String Error0187 = "DB187"; //incorrect column where
	public static final String Error0188 = "DB188"; //incorrect column where
	public static final String Error0189 = "DB189"; //incorrect column where
	public static final String Error0190 = "DB190"; //incorrect column where
	public static final String Error0191 = "DB191"; //incorrect column where
	public static final String Error0192 = "DB192"; //incorrect column where
	public static final String Error0193 = "DB193"; //incorrect column where
	public static final String Error0194 = "DB194"; //incorrect column where
	public static final String Error0195 = "DB195"; //incorrect column where
	public static final String Error0196 = "DB196"; //incorrect column where
	public static final String Error0197 = "DB197"; //incorrect column where
	public static final String Error0198 = "DB198"; //incorrect column where
	public static final String Error0199 = "DB199"; //incorrect column where
	public static final String Error0200 = "DB200"; //Couldn't read column
	public static final String Error0201 = "DB201"; //incorrect column where
	public static final String Error0202 = "DB202"; //incorrect column where
	public static final String Error0203 = "DB203"; //incorrect column where
	public static final String Error0204 = "DB204"; //incorrect column where
	public static final String Error0205 = "DB205"; //incorrect column where
	public static final String Error0206 = "DB206"; //incorrect column where
	public static final String Error0207 = "DB207"; //incorrect column where
	public static final String Error0208 = "DB208"; //incorrect column where
	public static final String Error0209 = "DB209"; //incorrect column where
	public static final String Error0210 = "DB210"; //incorrect column where
	public static final String Error0211 = "DB211"; //incorrect user valid
	public static final String Error0213 = "DB213"; //incorrect column where
	public static final String Error0214 = "DB214"; //incorrect column where
	public static final String Error0215 = "DB215"; //incorrect column where
	public static final String Error0217 = "DB217"; //incorrect column where
	public static final String Error0218 = "DB218"; //incorrect column where
	/**
	 * ArbDbPDF raises DB220 to DB222. DB220 covers a failure in its constructor and DB221 a
	 * failure while adding a page. DB222 is used twice in close: once for writing the file and
	 * again for the copy, share or open step.
	 */
	public static final String Error0220 = "DB220"; //create pdf unsuccessful
	public static final String Error0221 = "DB221"; //add page pdf unsuccessful
	public static final String Error0222 = "DB222"; //save or open pdf unsuccessful
	public static final String Error0224 = "DB224"; //delete sql incorrect
	public static final String Error0226 = "DB226"; //incorrect column where
	public static final String Error0227 = "DB227"; //incorrect column where
	public static final String Error0228 = "DB228"; //incorrect column where
	public static final String Error0229 = "DB229"; //incorrect column where
	public static final String Error0230 = "DB230"; //incorrect column where
	public static final String Error0231 = "DB231"; //incorrect column where
	public static final String Error0232 = "DB232"; //incorrect column where //where incorrect
	public static final String Error0233 = "DB233"; //incorrect column where
	public static final String Error0235 = "DB235"; //incorrect column where
	public static final String Error0236 = "DB236"; //incorrect column where
	public static final String Error0237 = "DB237"; //compile statement sql unsucncessful
	public static final String Error0238 = "DB238"; //incorrect column where
	public static final String Error0239 = "DB239"; //incorrect column where
	public static final String Error0240 = "DB240"; //incorrect column where
	public static final String Error0241 = "DB241"; //incorrect column where
	public static final String Error0242 = "DB242"; //incorrect column where
	public static final String Error0243 = "DB243"; //incorrect parameter
	public static final String Error0244 = "DB244"; //into an object
	public static final String Error0245 = "DB245"; //value date
	public static final String Error0246 = "DB246"; //value date
	public static final String Error0247 = "DB247"; //incorrect column where
	public static final String Error0248 = "DB248"; //incorrect column where
	public static final String Error0249 = "DB249"; //incorrect column where
	public static final String Error0250 = "DB250"; //incorrect column where
	public static final String Error0251 = "DB251"; //incorrect column where
	public static final String Error0252 = "DB252"; //incorrect column where
	public static final String Error0253 = "DB253"; //incorrect column where
	public static final String Error0254 = "DB254"; //incorrect column where
	public static final String Error0255 = "DB255"; //incorrect column where
	public static final String Error0256 = "DB256"; //delete row
	public static final String Error0257 = "DB257"; //choose image
	public static final String Error0259 = "DB259"; //error SQL
	public static final String Error0260 = "DB260"; //get file not open sdcard
	public static final String Error0261 = "DB261"; //get file not open sdcard
	public static final String Error0262 = "DB262"; //choose image unsuccessful
	public static final String Error0263 = "DB263"; //no image database
	public static final String Error0266 = "DB266"; //orent file
	public static final String Error0267 = "DB267"; //orent file
	public static final String Error0268 = "DB268"; //orien image
	public static final String Error0269 = "DB269"; //scale image database unsuccessful
	public static final String Error0270 = "DB270"; //scale image database unsuccessful
	public static final String Error0271 = "DB271"; //the result not saved to a file
	public static final String Error0272 = "DB272"; //not identify file type
	public static final String Error0273 = "DB273"; //not identify file type
	public static final String Error0275 = "DB275"; //the file has been selected
	public static final String Error0277 = "DB277"; //copy file unscuessful to select
	public static final String Error0278 = "DB278"; //read file excel unsuccssful
	public static final String Error0279 = "DB279"; //read file excel unsuccssful
	public static final String Error0280 = "DB280"; //storage database not frist login
	public static final String Error0281 = "DB281"; //IO exception
	public static final String Error0282 = "DB282"; //delete where
	public static final String Error0283 = "DB283"; //show progressbar upquery excel
	public static final String Error0284 = "DB284"; //copy database DB_NAME_SYSTEM unsuccessful
	public static final String Error0285 = "DB285"; //copy database DB_NAME_SYSTEM unsuccessful
	public static final String Error0286 = "DB286"; //imag profile error
	public static final String Error0287 = "DB287"; //create object download unsuccessful
	public static final String Error0288 = "DB288"; //error create default user
	public static final String Error0289 = "DB289"; //check password default
	public static final String Error0290 = "DB290"; //preferences incorrect
	public static final String Error0291 = "DB291"; //column NOT_EXITS_COLUMN
	public static final String Error0292 = "DB292"; //name file not NULL
	public static final String Error0293 = "DB293"; //file not existe
	public static final String Error0294 = "DB294"; //the default table not add
	public static final String Error0295 = "DB295"; //check ok excel
	public static final String Error0296 = "DB296"; //no input file database system
	public static final String Error0297 = "DB297"; //excel no column
	public static final String Error0298 = "DB298"; //excel no file
	public static final String Error0299 = "DB299"; //excel file 
	public static final String Error0300 = "DB300"; //excel file error
	public static final String Error0301 = "DB301"; //read excel unsuccessful
	public static final String Error0302 = "DB302"; //file excel not column table
	public static final String Error0303 = "DB303"; //file excel not column table
	public static final String Error0304 = "DB304"; //id dulpicate
	public static final String Error0305 = "DB305"; //excel another database
	public static final String Error0306 = "DB306"; //excel not identify file 
	public static final String Error0307 = "DB307"; //excel unequal each cehet
	public static final String Error0308 = "DB308"; //string not in correct 
	public static final String Error0309 = "DB309"; //string not in correct
	public static final String Error0310 = "DB310"; //not have file database system
	public static final String Error0311 = "DB311"; //it is duplicate file name 
	public static final String Error0312 = "DB312"; //one or more sheet not column key
	public static final String Error0314 = "DB314"; //not open excel file
	public static final String Error0316 = "DB316"; //the database was looked
	public static final String Error0317 = "DB317"; //delete password
	public static final String Error0318 = "DB318"; //incorrect password system
	public static final String Error0320 = "DB320"; //create database
	public static final String Error0321 = "DB321"; //path file image
	public static final String Error0322 = "DB322"; //result save file with .db extension
	public static final String Error0323 = "DB323"; //not existe file result
	public static final String Error0324 = "DB324"; //input stream is null
	public static final String Error0325 = "DB325"; //input stream is null
	public static final String Error0326 = "DB326"; //excel not table column system
	public static final String Error0327 = "DB327"; //excel not table column system
	public static final String Error0328 = "DB328"; //excel no name
	public static final String Error0329 = "DB329"; //excel file unsucessful
	public static final String Error0331 = "DB331"; //excel file unsucessful
	public static final String Error0332 = "DB332"; //read file excel unsucessful
	public static final String Error0333 = "DB333"; //save data database system unsuccessful
	public static final String Error0334 = "DB334"; // unsuccessful IOException
	public static final String Error0336 = "DB336"; // unsuccessful IOException
	public static final String Error0337 = "DB337"; // first row null
	public static final String Error0338 = "DB338"; // compile sql
	public static final String Error0339 = "DB339"; // unsuccessful IOException
	public static final String Error0341 = "DB341"; // value upgrade
	public static final String Error0342 = "DB342"; // orderby value not have
	public static final String Error0343 = "DB343"; // where value not have
	public static final String Error0345 = "DB345"; // column system
	public static final String Error0346 = "DB346"; // excel not column database system
	/**
	 * DB348 and DB349 share a comment, as DB304 does, but they remain separate codes.
	 */
	public static final String Error0347 = "DB347"; // style hash map
	public static final String Error0348 = "DB348"; // id duplicate
	public static final String Error0349 = "DB349"; // id duplicate

}
