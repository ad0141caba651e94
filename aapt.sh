# Builds target/renviren.apk (-I $1: android-all) and target/monitor.jar (from $2: androidx.test:monitor's AAR).
set -e
r=target/res
rm -rf $r && mkdir -p target && cp -r src/main/res $r
unzip -p "$2" classes.jar > target/monitor.jar
npm install --legacy-peer-deps
for f in node_modules/@expo/vector-icons/build/vendor/react-native-vector-icons/Fonts/*.ttf \
    node_modules/@react-navigation/elements/lib/module/assets/*.png; do
  case ${f##*/} in *@*) continue ;; esac
  d=raw; [ ${f##*.} = png ] && d=drawable
  cp $f $r/$d/$(echo ${f%.*} | tr A-Z/ a-z_ | tr -cd a-z0-9_).${f##*.}
done
awk 'BEGIN { print "<resources>" } /class/ { t = $5 } / int / { n = $4; if (t == "style") gsub("_", ".", n)
  printf "<public type=\"%s\" name=\"%s\" id=\"%d\"/>\n", t, n, $6 } END { print "</resources>" }' \
  src/main/java/com/renviren/R.java > $r/values/public.xml
aapt package -f --no-crunch -M src/main/AndroidManifest.xml -S $r -I $1 -F target/renviren.apk
