package raldelio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class RaldeLio {

    public static int count;

    public static void main(String[] args) {
        System.out.println("Program Started...");
        /*
         * Read the parameters from the command line
         */
        String filename = "";
        String outfile = "";
        if (args.length == 1) {
            filename = args[0];
            //strip the extension of the file name, not a dot in the directory part
            int dot = filename.lastIndexOf(".");
            // Any dot at or before the last separator (or no dot, -1) means the name has no
            // extension, so the whole path is kept. For example, "run.fasta" gives "run_muts.txt",
            // and "dir.v2/run" gives "dir.v2/run_muts.txt".
            if (dot <= filename.lastIndexOf(File.separatorChar)) {
                dot = filename.length();
            }
            outfile = filename.substring(0, dot) + "_muts.txt";
        } else {
            System.out.println("Incorrect usage - expecting 1 argument");
            System.out.println("Correct usage: java -jar RaldeLio.jar alignmentFile.fasta");
            System.out.println("The last sequence in the alignment is taken as the reference sequence");
            System.exit(0);
        }
        System.out.println("Input alignment file = " + filename);
        System.out.println("Output mutations file = " + outfile);

        /*
         * Load data to the 2D arrays
         */

        String[][] amb = new String[10][2]; //ambiguity look up table

        amb[0][0] = "M";
        amb[0][1] = "A/C";
        amb[1][0] = "R";
        amb[1][1] = "A/G";
        amb[2][0] = "W";
        amb[2][1] = "A/T";
        amb[3][0] = "S";
        amb[3][1] = "C/G";
        amb[4][0] = "Y";
        amb[4][1] = "C/T";
        amb[5][0] = "K";
        amb[5][1] = "G/T";
        amb[6][0] = "V";
        amb[6][1] = "A/C/G";
        amb[7][0] = "H";
        amb[7][1] = "A/C/T";
        amb[8][0] = "D";
        amb[8][1] = "A/G/T";
        amb[9][0] = "B";
        amb[9][1] = "C/G/T";


        File inFile = new File(filename);

        /*
         * Loop through the input file to determine its size
         */


        count = 0;
        int length = 0;
        try {
            BufferedReader input = new BufferedReader(new FileReader(inFile));
            try {
                String line = null; //not declared within while loop
                while ((line = input.readLine()) != null) {
                    if (line.indexOf(">") == 0) {
                        count++;
                    } else {
                        //genome length is taken from the first sequence
                        if (count == 1) {
                            // Only lines after the first header add to the length. All sequences
                            // must be at least this long, or charAt in the comparison loop throws.
                            length += line.length();
                        }
                    }
                }
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        // The index is taken from the header count, so the file needs at least one '>' line.
        int ref = count - 1; //the last sequence is the reference
        System.out.println("Seqs in file = " + count);
        System.out.println("Genome length = " + length);
        String[][] data = new String[count][2]; //store the sequence name in column1; sequnce info in column 2
        for (int i = 0; i < data.length; i++) {
            data[i][0] = "";
            data[i][1] = "";
        }
        // A blank cell means the base matches the reference at that column.
        char[][] muts = new char[count][length]; //store the mutation info
        char delim1 = ' '; //delimiter for no mutation

        for (int i = 0; i < muts.length; i++) {
            for (int j = 0; j < muts[i].length; j++) {
                muts[i][j] = delim1;
            }
        }
        /*
         * Read the data into the arrays
         */
        count = -1;
        try {
            BufferedReader input = new BufferedReader(new FileReader(inFile));
            try {
                String line = null;
                while ((line = input.readLine()) != null) {
                    if (line.indexOf(">") == 0) { //parse header lines
                        count++;
                        data[count][0] = line.substring(line.indexOf(">") + 1, line.length());
                    } else if (count >= 0) { //parse sequence; lines before the first header are skipped
                        // Upper-casing makes the comparison ignore case, and the reference is
                        // upper-cased the same way.
                        data[count][1] += line.toUpperCase();
                    }
                }
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        System.out.println("Reference sequence (number " + data.length + ") = " + data[ref][0]);
        /*
         * Determine mutations - loop through the data and fill the muts matrix
         */
        int[] mutCounts = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < length; j++) {
                // The reference row compared with itself never differs, so its muts row stays all
                // blanks and its count stays 0.
                if (data[i][1].charAt(j) != data[ref][1].charAt(j)) {
                    muts[i][j] = data[i][1].charAt(j);
                    mutCounts[i]++;
                }
            }
        }
        /*
         * Write results to the output file
         */

        count = 0;
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(outfile));

            //write the sequence IDs as a header
            String line = "Pos\tRef";
            //write column headers
            for (int i = 0; i < data.length - 1; i++) { //data.length-1 = don't write the reference sequence
                line += "\t" + data[i][0];
            }
            line += "\n";
            out.write(line);
            for (int i = 0; i < muts[0].length; i++) {

                boolean hasMut = false; //will be true if there is a muation at this position, false if no mutation at this position
                for (int j = 0; j < muts.length; j++) {
                    // A column is written if any sequence differs there. The blank reference row
                    // cannot trigger this.
                    if (muts[j][i] != delim1) {
                        hasMut = true;
                        // The count is reused here as the number of columns written.
                        count++;
                        break; //once only
                    }
                }
                if (hasMut) {
                    // Positions are printed 1-based, so index 0 is written as "1".
                    line = (i + 1) + "\t" + data[ref][1].charAt(i); //reference sequence
                    for (int j = 0; j < muts.length - 1; j++) { //don't write the reference sequence
                        String thisChar = "" + muts[j][i];
                        //check for ambiguity lookup
                        for (int k = 0; k < amb.length; k++) {
                            // Ambiguity codes are expanded, so 'R' is written as "A/G". Gaps and
                            // other characters are written unchanged.
                            if (thisChar.equalsIgnoreCase(amb[k][0])) {
                                thisChar = amb[k][1];
                                break;
                            }
                        }
                        line += "\t" + thisChar;
                    }
                    line += "\n";
                    out.write(line);
                }
            }
            //put mutation counts on the back
            line = "TotalMuts\t0";
            // Stopping one short leaves out the reference and keeps these counts aligned with the
            // header columns.
            for (int i = 0; i < mutCounts.length - 1; i++) {
                line += "\t" + mutCounts[i];
            }
            line += "\n";
            out.write(line);


            //Close the output stream
            out.close();
        } catch (Exception e) {//Catch exception if any
            e.printStackTrace();
            System.err.println("Error: " + e.getMessage());
        }
        System.out.println(count + " positions with muations found");
        System.out.println("...Program Finished");
    } //end of main
} //end of class
