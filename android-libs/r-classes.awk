# An AAR has no R class: the app's build gives every resource an id and makes each library's R
# class from its R.txt. Run as: awk -f r-classes.awk -v out=DIR pkg=PACKAGE R.txt [pkg=... R.txt]
# It writes DIR/PACKAGE/R.java. A resource gets the same id (0x7fTTNNNN, by type and order) in
# every library; styleable arrays and indexes stay as R.txt gives them.
FNR == 1 {
  finish()
  system("mkdir -p " out "/" pkg)
  file = out "/" pkg "/R.java"
  print "package " pkg ";\n\npublic final class R {" > file
}
$2 != type {
  if (type != "") print "  }" > file
  type = $2
  print "  public static final class " type " {" > file
}
$1 == "int[]" {
  values = $0
  sub(/^[^{]*/, "", values)
  print "    public static int[] " $3 " = " values ";" > file
  next
}
$2 == "styleable" {
  print "    public static int " $3 " = " $4 ";" > file
  next
}
{
  if (!(($2, $3) in ids)) {
    if (!($2 in types)) types[$2] = ++typeCount
    ids[$2, $3] = sprintf("0x7f%02x%04x", types[$2], ++entryCount[$2])
  }
  print "    public static int " $3 " = " ids[$2, $3] ";" > file
}
END { finish() }

function finish() {
  if (file == "") return
  print "  }\n}" > file
  close(file)
  type = ""
}
