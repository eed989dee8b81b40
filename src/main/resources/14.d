null
鹰愁涧水流湍急，倒下的木桥交错在涧上。
story_demon.png
白龙：谁敢过我的涧？
